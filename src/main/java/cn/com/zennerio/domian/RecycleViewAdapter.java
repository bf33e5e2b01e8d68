/*
 * Shows a list of image URLs in a RecyclerView, one SimpleDraweeView per item loaded through
 * Fresco with auto-rotation. The layout per item comes from isSquareImage, which wins over
 * everything, or else from the optional horizontals flags through getItemViewType. An optional
 * click listener, read at bind time, receives the tapped view, its position and the whole URL
 * list.
 */
package cn.com.zennerio.domian;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.zennerio.market.R;
import cn.com.zennerio.utils.Tools;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;

public class RecycleViewAdapter extends
		RecyclerView.Adapter<RecycleViewAdapter.ViewHolder> {

	public  interface OnItemClickListener{
		void onItemClick(View view, int position,ArrayList<String> urls);
	}
	private OnItemClickListener mOnItemClickListener;
	/**
	 * View-type codes for getItemViewType; they only need to differ from each other.
	 */
	private final int vertial = 10;
	private final int horizontal = 11;

	public RecycleViewAdapter(Context context, ArrayList<String> mUrls) {
		mInflater = LayoutInflater.from(context);
		this.mUrls = mUrls;

	}

	public RecycleViewAdapter(Context context, ArrayList<String> mUrls,
			ArrayList<Boolean> horizontals) {
		mInflater = LayoutInflater.from(context);
		this.mUrls = mUrls;
		this.horizontals = horizontals;
	}

	public RecycleViewAdapter(Context context, ArrayList<String> mUrls,
			ArrayList<String> mSmallUrls, boolean isSquareImage) {
		mInflater = LayoutInflater.from(context);
		this.mUrls = mUrls;
		this.mSmallUrls = mSmallUrls;
		this.isSquareImage = isSquareImage;
	}

	/**
	 * Replaces the list without notifying the RecyclerView; callers must call a notify method
	 * afterwards for the change to show.
	 */
	public void setUrls(ArrayList<String> mUrls) {
		this.mUrls = mUrls;
	}
	
	public void setUrlsAndSmallUrls(ArrayList<String> mUrls,ArrayList<String> mSmallUrls) {
		this.mUrls = mUrls;
		this.mSmallUrls = mSmallUrls;
	}

	public void setOnItemClickListener(OnItemClickListener mOnItemClickLitener)
	{
		this.mOnItemClickListener = mOnItemClickLitener;
	}

	public OnItemClickListener getOnItemClickListener() {
		return mOnItemClickListener==null?null:
			mOnItemClickListener;
	}

	private LayoutInflater mInflater;
	private ArrayList<String> mUrls;
	private ArrayList<String> mSmallUrls;
	private ArrayList<Boolean> horizontals;
	private boolean isSquareImage;

	@Override
	public int getItemCount() {
		// mUrls must not be null; every constructor stores it as given.
		return mUrls.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = null;
		if (isSquareImage) {
			view = mInflater.inflate(R.layout.square_relativelayout_imageview,
					viewGroup, false);
		} else {
			if (viewType == vertial)
				view = mInflater.inflate(R.layout.screenshot_vertial,
						viewGroup, false);
			else {
				view = mInflater.inflate(R.layout.screenshot_horizontal,
						viewGroup, false);
			}
		}

		return new ViewHolder(view);
	}

	@Override
	public int getItemViewType(int position) {
		int value = vertial;
		// Positions with no flag, or a null flag list, fall back to vertical: with two flags,
		// position 3 gets vertial.
		if(horizontals!=null&&horizontals.size()>position)
		{
			if (horizontals.get(position))
				value = horizontal;
			else {
				value = vertial;
			}
			
		}
			
		return value;
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

		Tools.print("viewHolder i =" + position);

		Uri uri;
		uri = Uri.parse(mUrls.get(position));
		ImageRequest imageRequest = ImageRequestBuilder
				.newBuilderWithSource(uri).setAutoRotateEnabled(true).build();

	final	PipelineDraweeController controller = (PipelineDraweeController) Fresco
				.newDraweeControllerBuilder()
				.setOldController(viewHolder.icon.getController())
				.setImageRequest(imageRequest).build();
		viewHolder.icon.setController(controller);

		// The listener is checked at bind time, so one set after items are bound only takes effect
		// once they bind again; the closure keeps the position as bound.
		if (mOnItemClickListener != null) {
			viewHolder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnItemClickListener.onItemClick(viewHolder.icon, position,mUrls);
				}
			});

		}
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		SimpleDraweeView icon;

		public ViewHolder(View view) {
			super(view);
			// All three inflated layouts must hold a SimpleDraweeView with id icon.
			icon = (SimpleDraweeView) view.findViewById(R.id.icon);
		}
	}

}
