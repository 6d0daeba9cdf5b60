package sg.edu.nus.nuscard.api;

import android.util.Log;

class ErrorLogListener implements b.b.a.s.a_2 {

    @Override
    public void a(b.b.a.x error) {
        Log.e("Error", error.getMessage());
    }
}
