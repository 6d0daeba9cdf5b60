/*
 * Shows a dining coupon in one of three layouts, chosen by the "page" argument: 0 is an entry form
 * for portions, 1 is a scanned coupon with an expiry countdown, and 2 is an error screen. The
 * static factories pack their arguments into a Bundle, and onCreateView reads them back. onAttach
 * binds the host as DiningFragmentListener; button clicks and CouponDeleteListener report to it.
 * ExpiryCountdownTimer writes to the package-visible counter label, and its countdown starts in
 * onCreateView and is cancelled in onDestroyView.
 */
package sg.edu.nus.nuscard.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import sg.edu.nus.nuscard.R;
import sg.edu.nus.nuscard.exception.CardAccountException;
import sg.edu.nus.nuscard.security.Marker;
import sg.edu.nus.nuscard.model.ScanDetails;
import sg.edu.nus.nuscard.model.ScanResult;
import sg.edu.nus.nuscard.api.AuthManager;
import sg.edu.nus.nuscard.api.DiningCodes;

public class DiningCouponFragment extends androidx.fragment.app.Fragment implements Marker, View.OnClickListener {
    private static final String TAG = "sg.edu.nus.nuscard.f.c";
    /**
     * Host activity callback, non-null only between onAttach and onDetach; package-visible so
     * CouponDeleteListener can call it.
     */
    DiningFragmentListener listener;
    /**
     * Raw semicolon-separated data for pages 0 and 2; split for display and passed unchanged to
     * submitCoupon.
     */
    private String couponData;
    private TextView hallText;
    private TextView portionText;
    private TextView couponIdText;
    private TextView scanDateText;
    private TextView messageText;
    private TextView stallText;
    private TextView codeText;
    private CountDownTimer expiryTimer;
    /**
     * Package-visible so ExpiryCountdownTimer can write the seconds left on each tick.
     */
    TextView counterText;

    public DiningCouponFragment() {
    }

    /**
     * Builds a page 1 coupon without a delete button; callers must pass 1 as sectionNumber for the
     * coupon layout to render, since onCreateView switches on it.
     */
    public static androidx.fragment.app.Fragment newCouponInstance(int sectionNumber, ScanDetails details) {
        androidx.fragment.app.Fragment fragment = new DiningCouponFragment();
        Bundle args = new Bundle();
        args.putInt("page", sectionNumber);
        args.putParcelable("dining_coupon", details);
        fragment.setArguments(args);
        return fragment;
    }

    public static DiningCouponFragment newSystemInstance(int sectionNumber, String data) {
        DiningCouponFragment fragment = new DiningCouponFragment();
        Bundle args = new Bundle();
        args.putInt("page", sectionNumber);
        args.putString("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    public static DiningCouponFragment newErrorInstance(int sectionNumber, String data, String msg, String code) {
        DiningCouponFragment fragment = new DiningCouponFragment();
        Bundle args = new Bundle();
        args.putInt("page", sectionNumber);
        args.putString("data", data);
        args.putString("msg", msg);
        args.putString("code", code);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds the scan result so onCreateView can show a delete button bound to its scan id.
     */
    public static DiningCouponFragment newCouponWithScanInstance(int sectionNumber, ScanDetails details, ScanResult result) {
        DiningCouponFragment fragment = new DiningCouponFragment();
        Bundle args = new Bundle();
        args.putInt("page", sectionNumber);
        args.putParcelable("dining_coupon", details);
        args.putParcelable("scan_result", result);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Field 0 is ignored, field 1 is the hall and field 2 the stall, and any further fields are
     * dropped. For example "a;b;c" shows hall b and stall c, "a;b" shows hall b with an empty
     * stall, and null or "a" leaves both empty.
     */
    private void showHallAndStall(String data, TextView hallText, TextView stallText) {
        String hallStr = "";
        String stallStr = "";
        if (data != null) {
            String[] fields = data.split(";");
            if (fields.length > 1) {
                hallStr = fields[1];
            }
            if (fields.length > 2) {
                stallStr = fields[2];
            }
        }
        hallText.setText(hallStr);
        stallText.setText(stallStr);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so a detached fragment no longer calls into it.
        listener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown writes to this view; onCreateView starts a new one with the next view.
        if (expiryTimer != null) {
            expiryTimer.cancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View rootView = null;
        int sectionNumber = getArguments().getInt("page");
        // The refresh button belongs to the host activity's layout and may be absent; it is hidden
        // on every page.
        ImageView button = getActivity().findViewById(R.id.btnRefreshNUSCard);
        if (button != null) {
            button.setVisibility(View.GONE);
        }


        // Any page value other than 0, 1 or 2 leaves rootView null.
        switch (sectionNumber) {
            case 0:
                couponData = getArguments().getString("data");
                rootView = inflater.inflate(R.layout.fragment_dining_system, container, false);
                hallText = rootView.findViewById(R.id.tvHall);
                stallText = rootView.findViewById(R.id.tvStall);
                portionText = rootView.findViewById(R.id.tvPortion);

                // Only page 0 wires the portion buttons, so onClick's add, minus and submit cases
                // always parse this page's portion text.
                rootView.findViewById(R.id.btnAdd).setOnClickListener(this);
                rootView.findViewById(R.id.btnMinus).setOnClickListener(this);
                rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
                showHallAndStall(couponData, hallText, stallText);
                break;
            case 1:
                ScanDetails details = getArguments().getParcelable("dining_coupon");
                ScanResult result = getArguments().getParcelable("scan_result");
                rootView = inflater.inflate(R.layout.fragment_dining_coupon, container, false);
                hallText = rootView.findViewById(R.id.tvHall);
                stallText = rootView.findViewById(R.id.tvStall);
                messageText = rootView.findViewById(R.id.tvMsg);
                portionText = rootView.findViewById(R.id.tvPortion);
                couponIdText = rootView.findViewById(R.id.tvCouponId);
                scanDateText = rootView.findViewById(R.id.tvScanDate);
                counterText = rootView.findViewById(R.id.tvCounter);

                hallText.setText(details.getCardType());
                stallText.setText(details.getIssuer());
                messageText.setText(details.getSerialNumber());
                // getLocation must not be null here; "Y" turns the message text red.
                if (details.getLocation().equals("Y")) {
                    messageText.setTextColor(Color.parseColor("#FF0000"));
                }

                ImageView tickImage = rootView.findViewById(R.id.imgTick);
                // getExpiry must be an integer string or parseInt throws. A positive value such as
                // 2 is shown with a tick; zero or a negative value shows a red X and hides the
                // tick.
                int number = Integer.parseInt(details.getExpiry());
                if (number > 0) {
                    portionText.setText("" + number);
                    tickImage.setVisibility(View.VISIBLE);
                } else {
                    portionText.setText("X");
                    portionText.setTextColor(Color.parseColor("#FF0000"));
                    tickImage.setVisibility(View.GONE);
                }

                couponIdText.setText(details.getHolder());
                // Uses a 12-hour clock with an AM/PM marker; the scan date stays blank when the
                // scan time is null.
                SimpleDateFormat scanDateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm:ss aaa");
                if (details.getScanTime() != null) {
                    scanDateText.setText(scanDateFormat.format(details.getScanTime()));
                }

                ImageView shape1 = rootView.findViewById(R.id.shape1);
                shape1.setBackground(DiningCodes.getDiningDrawable(getActivity()));
                ImageView shape2 = rootView.findViewById(R.id.shape2);
                shape2.setBackground(DiningCodes.getDiningDrawableAlt(getActivity()));
                shape2.startAnimation(DiningCodes.createSlideAnimation());

                button = getActivity().findViewById(R.id.btnClose);
                if (button != null) {
                    button.setVisibility(View.GONE);
                }

                // Only newCouponWithScanInstance supplies a result, so only that path shows the
                // delete button.
                if (result != null) {
                    String couponId = result.getScanId();
                    button = rootView.findViewById(R.id.btnDelete);
                    if (button != null) {
                        button.setVisibility(View.VISIBLE);
                        button.setOnClickListener(new CouponDeleteListener(this, couponId));
                    }
                }

                // The extra second lets the first tick show the full remaining seconds after
                // integer division. With 5000 ms left, the timer runs 6000 ms, and a tick at 5999
                // ms shows 5s rather than 4s.
                long remaining = DiningCodes.remainingMillis(details.getScanTime());
                if (remaining > 0) {
                    // Kept in a field so onDestroyView can cancel it.
                    expiryTimer = new ExpiryCountdownTimer(this, remaining + 1000, 1000, shape1, shape2);
                    expiryTimer.start();
                } else {
                    // The coupon is already past expiry, so the final state is shown directly and
                    // no timer is started.
                    counterText.setText("Expired!");
                    shape1.setVisibility(View.GONE);
                    shape2.setVisibility(View.GONE);
                }

                break;
            case 2:
                couponData = getArguments().getString("data");
                String msg = getArguments().getString("msg");
                String code = getArguments().getString("code");

                rootView = inflater.inflate(R.layout.fragment_dining_error, container, false);
                messageText = rootView.findViewById(R.id.tvMsg);
                codeText = rootView.findViewById(R.id.tvCode);

                hallText = rootView.findViewById(R.id.tvHall);
                stallText = rootView.findViewById(R.id.tvStall);
                scanDateText = rootView.findViewById(R.id.tvScanDate);
                TextView userIdText = rootView.findViewById(R.id.tvUserId);

                messageText.setText(msg);
                codeText.setText(code);

                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm:ss aaa");


                // The error screen stamps the current time, not a scan time.
                scanDateText.setText(dateFormat.format(new Date()));
                // The field is cleared first so it stays empty if the session lookup throws.
                userIdText.setText("");
                try {
                    userIdText.setText(AuthManager.getSession(getActivity()).getUserId());
                } catch (CardAccountException e) {
                    Log.e(TAG, e.getMessage(), e);
                }

                showHallAndStall(couponData, hallText, stallText);
                break;

        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement DiningFragmentListener, so listener is never
        // of a wrong type.
        if (context instanceof DiningFragmentListener) {
            listener = (DiningFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnMinus:
                // Minus only lowers the value while it is above 1, and add only raises it while it
                // is below 3. At 3, add leaves 3; at 1, minus leaves 1.
                int number = Integer.parseInt(portionText.getText().toString());
                if (number > 1) {
                    portionText.setText(--number + "");
                }
                break;
            case R.id.btnAdd:
                number = Integer.parseInt(portionText.getText().toString());
                if (number < 3) {
                    portionText.setText(++number + "");
                }
                break;
            case R.id.btnClose:
                if (listener != null) {
                    listener.close();
                }
                break;
            case R.id.btnSubmit:
                // Sends the raw coupon data together with the portion currently shown.
                number = Integer.parseInt(portionText.getText().toString());
                listener.submitCoupon(couponData, number);
                break;
        }
    }

    /**
     * Implemented by the host activity: close, refresh after a delete, and portion submission.
     */
    public interface DiningFragmentListener {
        void close();

        void onListCleared();

        void submitCoupon(String data, int portion);
    }


}
