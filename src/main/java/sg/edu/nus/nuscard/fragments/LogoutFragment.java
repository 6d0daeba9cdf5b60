package sg.edu.nus.nuscard.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import sg.edu.nus.nuscard.R;
import sg.edu.nus.nuscard.api.CardManager;
import sg.edu.nus.nuscard.exception.CardAccountException;
import sg.edu.nus.nuscard.model.NUSCardData;
import sg.edu.nus.nuscard.security.Marker;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link LogoutFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LogoutFragment extends Fragment implements Marker, View.OnClickListener {
    /**
     * Set only while attached to a host that implements LogoutListener and cleared again in onDetach(),
     * so the logout click checks it for null.
     */
    LogoutListener listener;
    private static final String TAG = LogoutFragment.class.getName();

    public LogoutFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters, if any.
     *
     * @return A new instance of fragment LogoutFragment.
     */
    public static Fragment newInstance() {
        return new LogoutFragment();
    }

    @Override
    public void onDetach() {
        // Once this runs, the logout button does nothing, because its handler skips a null
        // listener.
        super.onDetach();
        // drop the reference to the host listener
        listener = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final Activity parent = getActivity();
        // The back button belongs to the host activity's layout, not this fragment's view, so it
        // may be absent; it is shown and wired only when found.
        final ImageView actionBack = parent.findViewById(R.id.btnBack);
        if(actionBack != null) {
            actionBack.setVisibility(View.VISIBLE);
            actionBack.setOnClickListener(this);
        }
        final View view = inflater.inflate(R.layout.fragment_logout, container, false);
        final TextView currentLogin = view.findViewById(R.id.txtCurrentLoginId);
        final ImageView actionLogout = view.findViewById(R.id.btnConfirmLogout);
        // If the card cannot be read, the login id text stays as inflated and the failure is only
        // logged.
        try {
            final NUSCardData cardData = CardManager.getCardData(getActivity());
            if (cardData != null) {
                currentLogin.setText(cardData.getUserId());
            }
        } catch (CardAccountException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        actionLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //perform logout action
                if (listener != null) {
                    listener.onLogout();
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // the host has to implement LogoutListener
        if (context instanceof LogoutListener) {
            listener = (LogoutListener) context;
        } else {
            // Throwing here stops the fragment attaching to a host that could not receive
            // onLogout.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btnBack) {
            getActivity().onBackPressed();
        }
    }

    public interface LogoutListener {
        void onLogout();
    }
}
