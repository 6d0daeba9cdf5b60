/*
 * A click handler that ResultAdapter creates for each bound row; it forwards the ScanResult
 * captured at bind time to the adapter's ResultListener.
 */
package sg.edu.nus.nuscard.adapter;

import android.view.View;

import sg.edu.nus.nuscard.model.ScanResult;

class ResultItemClickListener implements View.OnClickListener {

  final ResultAdapter.ResultViewHolder holder;
  final ResultAdapter.ResultListener listener;
  final ScanResult item;

  ResultItemClickListener(ResultAdapter.ResultViewHolder holder, ResultAdapter.ResultListener listener, ScanResult item) {
    this.holder = holder;
    this.listener = listener;
    this.item = item;
  }

  @Override
  public void onClick(View view) {
    listener.onItemClicked(item);
  }
}
