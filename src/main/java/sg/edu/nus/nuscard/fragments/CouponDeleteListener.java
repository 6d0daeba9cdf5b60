/*
 * Deletes one stored scan result when its button is tapped. It opens a ScanResultStore on the
 * fragment's activity, removes the entry with this coupon id, then tells the host through
 * onListCleared.
 */
package sg.edu.nus.nuscard.fragments;

import android.view.View;

import sg.edu.nus.nuscard.storage.ScanResultStore;

class CouponDeleteListener implements View.OnClickListener {
    final DiningCouponFragment fragment;
    final String couponId;

    CouponDeleteListener(DiningCouponFragment fragment, String couponId) {
        this.fragment = fragment;
        this.couponId = couponId;
    }

    @Override
    public void onClick(View view) {
        ScanResultStore store = new ScanResultStore(fragment.getActivity());
        store.removeResultById(couponId);
        // listener is set only between onAttach and onDetach, so this call relies on the fragment
        // still being attached.
        fragment.listener.onListCleared();
    }
}
