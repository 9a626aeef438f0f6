/*
 * Supplies 15 entries for a selection list. Entry 0 shows an automatic-choice row, and each other
 * entry shows a square preview of the scene whose number equals its position.
 */
package app.scene;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import net.pelvevo.wallpapers.R;

public class SceneAdapter extends BaseAdapter {
  @Override
  public int getCount() {
    return 15;
  }

  @Override
  public Object getItem(int position) {
    // Item and id are both just the position.
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A new view is inflated on every call rather than reusing convertView.
    if (position == 0) {
      convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_auto_item, parent, false);
    } else {
      convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_item, parent, false);
      ImageView iv = convertView.findViewById(R.id.image);
      int previewSize = parent.getContext().getResources().getDimensionPixelSize(R.dimen.preview_size);
      // Previews skip the scene cache, so they don't evict the two scenes it holds.
      Bitmap bitmap = SceneRenderer.instance.createScene(parent.getContext(), previewSize, previewSize, position, false);
      iv.setImageBitmap(bitmap);
    }

    return convertView;
  }
}
