/*
 * An ArrayAdapter that shows each string item in two text views, using DateUtil.splitDateSuffix to
 * split it into a group id (first part) and a created date (second part). getView uses the
 * view-holder pattern: a new row is inflated from the given layout and its views are cached in the
 * tag, while a recycled row reuses its cached holder.
 */
package sg.edu.nus.nuscard.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import sg.edu.nus.nuscard.R;
import sg.edu.nus.nuscard.api.DateUtil;
import sg.edu.nus.nuscard.security.Marker;

public class GroupAdapter extends ArrayAdapter<String> implements Marker {

  int resource;
  Context context;
  List<String> items;

  public GroupAdapter(Context context, int resource, List<String> items) {
    super(context, resource, items);

    this.resource =resource;
    this.context = context;
    this.items = items;
  }

  static class GroupViewHolder {
    TextView groupId;
    TextView createdDate;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    GroupViewHolder holder;

    if (convertView == null) {

      // The constructor's context must be an Activity, because this cast throws ClassCastException
      // for any other context.
      LayoutInflater layoutInflater = ((Activity)context).getLayoutInflater();
      convertView = layoutInflater.inflate(resource, parent, false);

      holder = new GroupViewHolder();

      holder.groupId = convertView.findViewById(R.id.tvGroupId);
      holder.createdDate = convertView.findViewById(R.id.tvCreatedDate);

      convertView.setTag(holder);

    } else {

      // A recycled row already carries the holder set when it was first inflated, so no
      // findViewById lookups repeat.
      holder = (GroupViewHolder) convertView.getTag();

    }

    // Requires the split to return at least two elements; a shorter array throws
    // ArrayIndexOutOfBoundsException on the next lines.
    String values[] = DateUtil.splitDateSuffix(items.get(position));

    String groupId = values[0];
    String createdDate = values[1];

    holder.groupId.setText(groupId);
    holder.createdDate.setText(createdDate);

    return convertView;
  }
}
