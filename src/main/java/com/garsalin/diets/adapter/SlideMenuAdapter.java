/*
 * Builds the rows of a slide-out menu from SlideMenuModel items, drawing each one in one of three
 * forms within the same row layout: a profile header, a content entry or a thin section divider.
 * The header image path is the first item's subName. decodeFileTask decodes that image in the
 * background, caches it in mBitmapHash by path and requests a redraw when it finishes. Clicks on
 * the header and on its image go to the ListviewItemObserver with a view id and the row position.
 * mSelectionId decides which content row gets the selected background.
 */
package com.garsalin.diets.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsalin.diets.view.BaseSlideMenuActivity;
import com.garsalin.diets.view.R;
import com.belrino.model.SlideMenuModel;
import com.belrino.observer.ListviewItemObserver;
import com.belrino.ui.CircleImageView;
import com.belrino.ui.EllipsizingTextView;
import com.belrino.utils.Utils;

import java.util.HashMap;
import java.util.List;

public class SlideMenuAdapter extends BaseAdapter {

	private Activity mContext;
	private List<SlideMenuModel> mListData;
	private TextView mTextTitle, mTextSubtitle, mRightIconText;
	private ImageView mImageIcon;
	private LinearLayout mTopPageLayout, mSectionDivider, mContentLayout;
	private int mSelectionId;
	private ListviewItemObserver mCallback;
	private float mDisplayDensity;
	/**
	 * Cache of decoded header images keyed by file path; decodeFileTask adds entries, and nothing
	 * shown here removes them.
	 */
	private HashMap<String, Bitmap> mBitmapHash;

	public int getSelectionId() {
		return mSelectionId;
	}

	/**
	 * The new selection is not drawn until the caller triggers notifyDataSetChanged.
	 */
	public void setSelectionId(int mSelectionId) {
		this.mSelectionId = mSelectionId;
	}

	private void addTypefaceOnView(TextView textView) {
		Typeface typeface = Utils.getAppTypeface(this.mContext);
		// Unlike the null check on the typeface, there is none on textView, so every view passed
		// in must exist in the row layout.
		if (typeface != null) {
			textView.setTypeface(typeface);
		}
	}
	
	private Bitmap getBitmap(String url) {
        if (mBitmapHash.containsKey(url)) {
            return mBitmapHash.get(url);
        } else {
            return null;
        }
    }

	public SlideMenuAdapter(Activity c, List<SlideMenuModel> ListData,
			int selectionId, ListviewItemObserver callback) {
		mContext = c;
		mListData = ListData;
		this.mSelectionId = selectionId;
		this.mCallback = callback;
		this.mDisplayDensity = BaseSlideMenuActivity.getDisplayDensity(c);
		mBitmapHash = new HashMap<String, Bitmap>();
		
		// ONLY ONE PROFILE IMAGE ON TOP LAYOUT
		if (ListData.size() > 0) {
			SlideMenuModel sm = ListData.get(0);
			if (sm.getSubName() != null && sm.getSubName().length() > 0) {
				decodeFileTask(sm.getSubName(), true);
			}
		}
	}

	public List<SlideMenuModel> getListData() {
		return mListData;
	}

	/**
	 * Skips decoding when the path is already cached; this method never calls notifyDataSetChanged
	 * itself, so a list change without a new header image needs a separate refresh.
	 */
	public void setListData(List<SlideMenuModel> mListData) {
		this.mListData = mListData;
		// a profile image path the adapter has not seen yet is decoded, as in the constructor
		if (mListData != null && mListData.size() > 0) {
			String path = mListData.get(0).getSubName();
			if (path != null && path.length() > 0 && !mBitmapHash.containsKey(path)) {
				decodeFileTask(path, true);
			}
		}
	}

	@Override
	public int getCount() {
		return (mListData != null) ? mListData.size() : 0;
	}

	private void decodeFileTask(final String path, final boolean updateAdapter) {

		AsyncTask<Void, Void, Void> loadingBitmapAatask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				// Decodes with 80 and 80 as size arguments; a null result is not stored, so the
				// header keeps its placeholder.
				Bitmap b = Utils.getBitmapFromSDCard(path, 80, 80, null);
				if (b != null) {
					mBitmapHash.put(path, b);
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void none) {
				// onPostExecute runs on the UI thread, which is where notifyDataSetChanged has to
				// be called.
				if (updateAdapter) {
					SlideMenuAdapter.this.notifyDataSetChanged();
				}
			}
		};
		loadingBitmapAatask.execute();

	}
	
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LinearLayout row;
		if (convertView == null) {
			LayoutInflater inflater = mContext.getLayoutInflater();
			// Inflated with a null root, so the layout params declared on the row's root element
			// are not applied.
			row = (LinearLayout) inflater.inflate(R.layout.slide_menu_row, null);
		} else {
			row = (LinearLayout) convertView;

		}

		// These fields are reassigned on every bind and hold only the most recently bound row's
		// views.
		this.mTopPageLayout = (LinearLayout) row.findViewById(R.id.slide_menu_row_top_page_layout);
		this.mContentLayout = (LinearLayout) row.findViewById(R.id.slide_menu_content_layout);
		this.mSectionDivider = (LinearLayout) row.findViewById(R.id.slide_menu_section_divider);
		this.mTextTitle = (TextView) row.findViewById(R.id.slide_menu_row_title);
		this.mImageIcon = (ImageView) row.findViewById(R.id.slide_menu_row_icon);
		this.mTextSubtitle = (TextView) row.findViewById(R.id.slide_menu_row_subtitle);
		this.mRightIconText = (TextView) row.findViewById(R.id.slide_menu_row_right_label);

		addTypefaceOnView(this.mTextTitle);
		addTypefaceOnView(this.mTextSubtitle);
		addTypefaceOnView(this.mRightIconText);

		// A position at or past the list size leaves the reused row as it was.
		if (mListData.size() > position) {
			SlideMenuModel slideItem = mListData.get(position);
			// "top" changes to header if is profile header..
			if (slideItem.isSliderHeader()) {
				this.mTopPageLayout.setVisibility(View.VISIBLE);
				this.mContentLayout.setVisibility(View.GONE);
				this.mSectionDivider.setVisibility(View.GONE);
				TextView titleText = (TextView) row
						.findViewById(R.id.slide_menu_row_top_page_title);
				titleText.setText(slideItem.getName());
				EllipsizingTextView subtitleText = (EllipsizingTextView) row
						.findViewById(R.id.slide_menu_row_top_page_subtitle);
				// In the header, the subtitle shows the item's right label, limited to two lines.
				subtitleText.setMaxLines(2);
				subtitleText.setText(slideItem.getRightLabel());

				addTypefaceOnView(titleText);
				addTypefaceOnView(subtitleText);

				ImageView topPageImagePlaceholder = (ImageView) row
						.findViewById(R.id.slide_menu_row_top_page_image_placeholder);
				CircleImageView topPageImage = (CircleImageView) row
						.findViewById(R.id.slide_menu_row_top_page_image);

				LinearLayout layout = (LinearLayout) row
						.findViewById(R.id.slide_menu_row_top_page_title_layout);
				// Listeners are set again on every bind so the captured position matches the row's
				// current item.
				mTopPageLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mCallback != null) {
							mCallback.onItemClicked(
									R.id.slide_menu_row_top_page_layout,
									position);
						}
					}
				});

				topPageImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mCallback != null) {
							mCallback.onItemClicked(
									R.id.slide_menu_row_top_page_image, position);
						}
					}
				});

				// The placeholder reports the image's view id, so the observer handles a tap on
				// either one the same way.
				topPageImagePlaceholder
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mCallback != null) {
									mCallback
											.onItemClicked(
													R.id.slide_menu_row_top_page_image,
													position);
								}
							}
						});

				// No path, or a path whose decode has not finished or failed, shows the
				// placeholder; both visibilities are reset because rows are reused.
				if (slideItem.getSubName() != null
						&& slideItem.getSubName().length() > 0) {
					Bitmap bAux = getBitmap(slideItem.getSubName());
					if (bAux != null) {
						topPageImage.setImageBitmap(bAux);
						topPageImage.setVisibility(View.VISIBLE);
						topPageImagePlaceholder.setVisibility(View.GONE);
					} else {
						topPageImage.setVisibility(View.GONE);
						topPageImagePlaceholder.setVisibility(View.VISIBLE);
					}
				} else {
					topPageImage.setVisibility(View.GONE);
					topPageImagePlaceholder.setVisibility(View.VISIBLE);
				}

				row.setBackgroundColor(mContext.getResources().getColor(
						R.color.slide_menu_row));
				
			} else if (slideItem.isContent()) {
				this.mTopPageLayout.setVisibility(View.GONE);
				this.mContentLayout.setVisibility(View.VISIBLE);
				this.mSectionDivider.setVisibility(View.GONE);

				mTextTitle
						.setText(slideItem.getName());
				
				if(slideItem.getRightLabel() != null) {
					mRightIconText.setText(slideItem.getRightLabel());
					mRightIconText.setVisibility(View.VISIBLE);
				} else {
					mRightIconText.setText("");
					mRightIconText.setVisibility(View.GONE);
				}
				
				mImageIcon.setImageResource(slideItem
						.getResourceId());
				
				// A subName of "0" displays as an empty subtitle; equals is called on it, so
				// content items need a non-null subName.
				if (slideItem.getSubName().equals("0")) {
					mTextSubtitle.setText("");
				} else {
					mTextSubtitle
							.setText(slideItem.getSubName());
				}

				if (slideItem.hasSubname()) {
				}
				// The row whose classId equals mSelectionId gets the selected background; all
				// other rows get the normal selector.
				if (slideItem.getClassId() == mSelectionId) {
					row.setBackgroundResource(R.drawable.slide_menu_row_selected);
				} else {
					row.setBackgroundResource(R.drawable.slide_menu_selector);
				}
				
				
			} else {
				// Items that are neither header nor content become dividers, with the title hidden
				// and no content.
				this.mTopPageLayout.setVisibility(View.GONE);
				this.mContentLayout.setVisibility(View.GONE);
				this.mSectionDivider.setVisibility(View.VISIBLE);

				row.setBackgroundResource(com.belrino.model.R.drawable.empty);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.mSectionDivider
						.getLayoutParams();
				TextView subTitle = ((TextView) row
						.findViewById(R.id.slide_menu_section_divider_title));
				subTitle.setVisibility(View.GONE);
				// The divider height becomes 5 dp converted with the display density, e.g. 10 px
				// at density 2 if the helper multiplies; the params object is changed in place.
				params.height = BaseSlideMenuActivity.convertDpToPx(
						this.mDisplayDensity, 5);
			}
		}
		return row;
	}

	@Override
	public Object getItem(int arg0) {
		// getItem and getItemId carry no data; callers read items through getListData().
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

}
