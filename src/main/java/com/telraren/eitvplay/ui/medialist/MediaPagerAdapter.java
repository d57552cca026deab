/*
 * Feeds a ViewPager one page for each media in the list it was given. instantiateItem builds a
 * page on demand, binds its thumbnail, name and time text, adds it to the container and returns
 * the view itself as the page key. isViewFromObject and destroyItem then work with that key. A
 * click on a page reports its media and position to the listener.
 */
package com.telraren.eitvplay.ui.medialist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvplay.image.ImageLoader;
import com.telraren.eitvplay.ui.media.listener.MediaPagerListener;
import com.telraren.powernet.R;

import java.util.List;

/**
 * One page per media of the given list (kept, not copied, so the owner sees what is added): its
 * thumbnail and name, and when asked, how long ago it was published. Pages take the whole width
 * when expanded, else let the next one show.
 */
public class MediaPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<GeneralMediaInfo> items;
    private final boolean isExpanded;
    private final boolean showSubtitle;
    private final MediaPagerListener listener;

    public MediaPagerAdapter(Context context, Instance instance, User user, List<GeneralMediaInfo> items,
                             boolean isExpanded, boolean showSubtitle, MediaPagerListener listener) {
        this.context = context;
        // Held by reference: both addItems and the owner's own changes alter what getCount
        // reports.
        this.items = items;
        this.isExpanded = isExpanded;
        this.showSubtitle = showSubtitle;
        this.listener = listener;
    }

    public void addItems(List<GeneralMediaInfo> newItems) {
        // Only the list grows; the pager shows the new pages once notifyDataSetChanged is called
        // on this adapter.
        items.addAll(newItems);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public float getPageWidth(int position) {
        // Widths are fractions of the pager: 0.85 leaves 15% for the next page to show.
        return isExpanded ? 1f : 0.85f;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final GeneralMediaInfo media = items.get(position);
        View page = LayoutInflater.from(context).inflate(R.layout.media_pager_item, container, false);
        AppCompatImageView thumbnail = page.findViewById(R.id.media_pager_item_thumbnail);
        AppCompatTextView title = page.findViewById(R.id.media_pager_item_title);
        AppCompatTextView subtitle = page.findViewById(R.id.media_pager_item_subtitle);
        ImageLoader.load(context, media.thumb_url, thumbnail);
        title.setText(media.name);
        subtitle.setText(media.time_ago_in_words);
        subtitle.setVisibility(showSubtitle ? View.VISIBLE : View.GONE);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the effectively final parameter captured when the page was built.
                listener.onMediaSelected(media, position);
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view is its own key, so identity matches a view to its page.
        return view == object;
    }
}
