/*
 * Opens the help dialog when a finger lifts over the right-hand icon of the user id field;
 * otherwise it returns false so the field handles the touch itself.
 */
package sg.edu.nus.nuscard.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import sg.edu.nus.nuscard.dialog.HelpDialog;

class UserIdHelpTouchListener implements View.OnTouchListener {
    final LoginFragment loginFragment;

    UserIdHelpTouchListener(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // getCompoundDrawables returns left, top, right and bottom in that order, so index 2 is
        // the right drawable. The field must have one, or the bounds lookup throws.
        final int DRAWABLE_RIGHT = 2;
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            boolean onRightIcon = motionEvent.getRawX() >= (loginFragment.userIdText.getRight() - loginFragment.userIdText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width());
            if (onRightIcon) {
                Dialog dialog = new HelpDialog(loginFragment);
                // A transparent window background means only the dialog's own layout is drawn.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
                return true;
            }
        }
        return false;
    }
}
