/*
 * Orders scan results by scan date, newest first, by comparing the second argument's date to the
 * first's; ScanResultFragment.sortByDate sorts with it.
 */
package sg.edu.nus.nuscard.fragments;

import java.util.Comparator;

import sg.edu.nus.nuscard.model.ScanResult;

class DateDescComparator implements Comparator<ScanResult> {
    final ScanResultFragment fragment;

    DateDescComparator(ScanResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(ScanResult o1, ScanResult o2) {
        // Swapping the operands reverses the natural date order, so a later date sorts before an
        // earlier one; a null scan date throws.
        return o2.getScanDate().compareTo(o1.getScanDate());
    }
}
