/*
 * Feeds a list view with asset icons: each row shows the icon's name and an image that
 * AssetImageLoader fills in from the asset path in the background. Rows are inflated once and then
 * recycled, so the icon size is set only at inflation while the label, image and background are
 * reset on every call. The row whose asset id equals selectedId gets the selection colour, and
 * both setAssets and setSelectedId make the list redraw.
 */
package com.welvavex.ag.nabu.fragment.assetIcon;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.entity.AssetIcon;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.util.List;

public class AssetIconAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private List<AssetIcon> assets = null;
    private Activity activity = null;
    public AssetImageLoader imageLoader;
    /**
     * Starts at 0 until setSelectedId is called, so an asset whose id is 0 is highlighted from the
     * start.
     */
    private long selectedId;

    @Override
    public Object getItem(int position) {
        return getAssetAt(position);
    }

    public AssetIconAdapter(final List<AssetIcon> assets, final Activity activity, final AssetImageLoader imageLoader) {
        this.assets = assets;
        this.imageLoader = imageLoader;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before any icons are loaded.
        return (assets == null) ? 0 : assets.size();
    }

    public AssetIcon getAssetAt(int position) {
        return (assets == null) ? null : assets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers identify rows by position or through getAssetAt.
        return 0;
    }

    public List<AssetIcon> getAssets() {
        return assets;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (assets == null || assets.size() < position) {
            return null;
        }
        final AssetIcon asset;

        // Size and scale settings are applied only to freshly inflated rows; a recycled row keeps
        // the ones it was given then.
        if (vi == null) {
            vi = inflater.inflate(R.layout.asset_icon_details, parent, false);
            final ImageView image = (ImageView) vi.findViewById(R.id.asset_image);
            Resources.getSystem();
            LinearLayout.LayoutParams imageLayout;

            int vehicleIconSize = (int) AndroidUtils.scaleDimension(activity.getResources().getDimension(R.dimen.vehicle_icon_size), activity);

            imageLayout = new LinearLayout.LayoutParams(vehicleIconSize, vehicleIconSize);
            imageLayout.gravity = Gravity.CENTER_HORIZONTAL;

            image.setLayoutParams(imageLayout);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        final TextView iconLabel = (TextView) vi.findViewById(R.id.asset_image_name);
        final ImageView imageView = (ImageView) vi.findViewById(R.id.asset_image);

        asset = assets.get(position);
        // Both branches set the background because a recycled row still carries the colour of the
        // asset it showed before.
        if (selectedId == asset.getId()) {
            vi.setBackgroundColor(activity.getResources().getColor(R.color.selection_color));
        } else {
            vi.setBackgroundColor(Color.TRANSPARENT);
        }

        iconLabel.setText(asset.getName());
        // The loader records which path this view last asked for, so a late download for an
        // earlier asset is not drawn into this recycled row.
        imageLoader.display(asset.getPath(), imageView);
        return vi;
    }

    public void setAssets(List<AssetIcon> list) {
        // Keeps the caller's list reference rather than a copy, so later changes to that list show
        // after the next notify.
        assets = list;
        notifyDataSetChanged();
    }

    public void setSelectedId(long assetId) {
        selectedId = assetId;
        notifyDataSetChanged();
    }
}
