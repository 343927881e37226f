/*
 * Drives a vertical RecyclerView whose first row is a header view supplied by the caller. Each
 * later row shows one album, with a nested horizontal RecyclerView of that album's photos.
 * Positions are shifted by one for the header, so adapter position p shows albums.get(p - 1). Each
 * album row gets a new PhotoAdapter when bound. Both the row click and a photo click go through
 * openLabel, which starts LabelActivity with the album's title, subtitle and an index.
 */
package com.zenlemex.im.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlemex.im.R;
import com.zenlemex.im.activity.LabelActivity;
import com.zenlemex.im.config.EmoApplication;
import com.zenlemex.im.struct.FeedDataItem;
import com.zenlemex.im.struct.FindDataAlbums;
import com.zenlemex.im.utils.UIUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The discover list: position 0 is the given header view (map and welcome texts), then one row
 * per album with its title, subtitle and a horizontal list of its photos. A row opens
 * LabelActivity at its first feed, a photo at that photo's feed (extras label = title,
 * labelDesc = subtitle, position = the photo's index in the album).
 */
public class FindListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ALBUM = 1;

	Context context;
	ArrayList<FindDataAlbums> albums;
	View headerView;

	public FindListAdapter(Context context, ArrayList<FindDataAlbums> albums,
			View headerView) {
		super();
		this.context = context;
		this.albums = albums;
		this.headerView = headerView;
	}

	@Override
	public int getItemCount() {
		// There is always one header row, even when the album list is null or empty; for example,
		// 3 albums give 4 rows.
		return 1 + (albums != null ? albums.size() : 0);
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_HEADER : TYPE_ALBUM;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_HEADER) {
			// The header holder wraps the given headerView as it is; nothing is inflated or bound
			// for it.
			return new HeaderHolder(headerView);
		}
		View view = LayoutInflater.from(context).inflate(
				R.layout.discover_list_item, parent, false);
		return new AlbumHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The header row has no data to bind.
		if (position == 0) {
			return;
		}
		// Position 1 is the first album, at index 0.
		final FindDataAlbums album = albums.get(position - 1);
		AlbumHolder albumHolder = (AlbumHolder) holder;
		albumHolder.tvTitle.setText(album.title);
		albumHolder.tvSubtitle.setText(album.subtitle);
		albumHolder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openLabel(album, 0);
			}
		});
		// A new PhotoAdapter on every bind replaces the one a recycled row showed for another
		// album.
		albumHolder.rvImages.setAdapter(new PhotoAdapter(album));
	}

	private void openLabel(FindDataAlbums album, int position) {
		Bundle bundle = new Bundle();
		bundle.putString("label", album.title);
		bundle.putString("labelDesc", album.subtitle);
		bundle.putInt("position", position);
		UIUtils.openActivity(context, LabelActivity.class, bundle);
	}

	class HeaderHolder extends RecyclerView.ViewHolder {
		public HeaderHolder(View itemView) {
			super(itemView);
		}
	}

	class AlbumHolder extends RecyclerView.ViewHolder {
		TextView tvTitle;
		TextView tvSubtitle;
		RecyclerView rvImages;

		public AlbumHolder(View itemView) {
			super(itemView);
			tvTitle = (TextView) itemView.findViewById(R.id.tv_discover_label);
			tvSubtitle = (TextView) itemView.findViewById(R.id.tv_discover_label_desc);
			rvImages = (RecyclerView) itemView.findViewById(R.id.rv_horizontal_list_images);
			// The horizontal layout manager is set once per holder, when the row is created.
			rvImages.setLayoutManager(new LinearLayoutManager(context,
					LinearLayoutManager.HORIZONTAL, false));
		}
	}

	/**
	 * The photos of one album, in the order of album.list.
	 */
	class PhotoAdapter extends RecyclerView.Adapter<PhotoHolder> {
		FindDataAlbums album;

		public PhotoAdapter(FindDataAlbums album) {
			this.album = album;
		}

		@Override
		public int getItemCount() {
			// A null photo list gives an empty strip.
			return album.list != null ? album.list.size() : 0;
		}

		@Override
		public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.discover_horizontal_list_item, parent, false);
			return new PhotoHolder(view);
		}

		@Override
		public void onBindViewHolder(PhotoHolder holder, final int position) {
			FeedDataItem item = album.list.get(position);
			// Each photo item must have a non-null image.
			ImageLoader.getInstance().displayImage(item.image.url,
					holder.ivPhoto, EmoApplication.options_normal_h);
			holder.ivPhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The photo's index in album.list becomes the position extra; a click on the
					// row itself passes 0 instead.
					openLabel(album, position);
				}
			});
		}
	}

	class PhotoHolder extends RecyclerView.ViewHolder {
		ImageView ivPhoto;

		public PhotoHolder(View itemView) {
			super(itemView);
			ivPhoto = (ImageView) itemView.findViewById(R.id.iv_horizontal_list_item_photo);
		}
	}
}
