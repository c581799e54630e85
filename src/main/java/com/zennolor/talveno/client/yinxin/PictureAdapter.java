/*
 * Backs an adapter view of pictures. The constructor pairs each name with the path at the same
 * index as PictureItem entries, and getView shows an entry's title and a bitmap decoded from its
 * path.
 */
package com.zennolor.talveno.client.yinxin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class PictureAdapter extends BaseAdapter {
  /**
   * Stays null when the name list is empty.
   */
  private String[] names = null;
  private List items = new ArrayList();
  private LayoutInflater inflater;

  public PictureAdapter(LinkedList nameList, LinkedList pathList, Context context) {
    inflater = LayoutInflater.from(context);
    // With an empty name list no items are built, so getCount returns 0.
    if (nameList.size() > 0) {
      names = new String[nameList.size()];
      for (int i = 0; i < nameList.size(); i++) {
        names[i] = (String) nameList.get(i);
      }
      for (int i = 0; i < pathList.size(); i++) {
        // Names and paths are matched by index, so each path i needs a name at i.
        items.add(new PictureItem(names[i], (String) pathList.get(i)));
      }
    }
  }

  @Override
  public int getCount() {
    return items != null ? items.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    DeviceViewHolder viewHolder = null;

    // New rows are inflated and their two child views cached in a DeviceViewHolder; recycled rows
    // take the holder back from their tag.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.pictrue_item, null);
      viewHolder = new DeviceViewHolder();
      viewHolder.name = (TextView) convertView.findViewById(R.id.title);
      viewHolder.icon = (ImageView) convertView.findViewById(R.id.image);
      convertView.setTag(viewHolder);
    } else { 
      viewHolder = (DeviceViewHolder) convertView.getTag();
    }
    viewHolder.name.setText(((PictureItem) items.get(position)).getTitle());
    // Decodes the file on every getView call; nothing is cached between calls.
    Bitmap bitmap = BitmapFactory.decodeFile(((PictureItem) items.get(position)).getPath());
    viewHolder.icon.setImageBitmap(bitmap);
    return convertView;
  }
}
