/*
 * Puts ad rows into a RecyclerView list without changing the wrapped adapter. Every list position
 * is mapped either to an ad slot or to a wrapped position by getAdCount, isAdPosition and
 * getWrappedPosition, which all read nativeAds, nativeStep and the wrapped item count. Ad rows get
 * their own view type and holder, and every other holder call is passed on with the mapped
 * position. An observer on the wrapped adapter turns its change events into events for this
 * adapter. When ads are shown, most of those events become a full refresh because list positions
 * no longer match wrapped positions.
 */
package com.elbetra.sweekandroid.ui.adapter.adscomponent;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.native_ad.views.NativeAdViewContentStream;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list adapter and puts an Appodeal native ad at every nativeStep-th row (rows
 * nativeStep - 1, 2 * nativeStep - 1, ...) while native ads are available; ad rows have the view
 * type {@link #NATIVE_AD_VIEW_TYPE}, so grids can give them the full width. With no ads the
 * wrapped list is shown unchanged.
 */
public class AppodealWrapperAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * onCreateViewHolder turns any view type with this value into an ad view, so the wrapped
     * adapter must not use 600 for its own rows.
     */
    public static final int NATIVE_AD_VIEW_TYPE = 600;

    private final RecyclerView.Adapter<VH> wrappedAdapter;
    private int nativeStep;
    /**
     * A snapshot of the ads taken from Appodeal. loadNativeAds replaces it only when more ads are
     * available than it holds, so it never shrinks there.
     */
    private final List<NativeAd> nativeAds = new ArrayList<>();

    public AppodealWrapperAdapter(RecyclerView.Adapter<VH> wrappedAdapter, int nativeStep) {
        this.wrappedAdapter = wrappedAdapter;
        this.nativeStep = nativeStep;
        loadNativeAds();
        wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                loadNativeAds();
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // With ads in the list, a wrapped range does not map onto one contiguous range of
                // list rows, so only the ad-free case forwards the range as it is.
                if (getAdCount() == 0) {
                    notifyItemRangeChanged(positionStart, itemCount);
                } else {
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                if (getAdCount() == 0) {
                    notifyItemRangeChanged(positionStart, itemCount, payload);
                } else {
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Ads are reloaded first because more wrapped items may make room for more ad
                // rows, which changes positions after the insert.
                loadNativeAds();
                if (getAdCount() == 0) {
                    notifyItemRangeInserted(positionStart, itemCount);
                } else {
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                // This checks the ad list and step directly instead of calling getAdCount. The
                // wrapped count has already shrunk at this point, so getAdCount could report 0
                // even though ad rows were laid out before the removal.
                if (nativeAds.isEmpty() || nativeStep <= 1) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                } else {
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A move can carry items across ad slots, so the whole list is refreshed.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Sets how often an ad row comes (every nativeStep-th row), e.g. after a few grid lines.
     */
    public void setNativeStep(int nativeStep) {
        if (this.nativeStep != nativeStep) {
            this.nativeStep = nativeStep;
            // If no ads are shown, the rows do not depend on the step, so no refresh is needed.
            if (getAdCount() > 0) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Drops the native ads held by the list (the list is then shown without ads).
     */
    public void destroyNativeAds() {
        // This is read before clearing because getAdCount returns 0 once nativeAds is empty.
        boolean hadAds = getAdCount() > 0;
        nativeAds.clear();
        if (hadAds) {
            notifyDataSetChanged();
        }
    }

    private void loadNativeAds() {
        int available = Appodeal.getAvailableNativeAdsCount();
        if (available > nativeAds.size()) {
            nativeAds.clear();
            nativeAds.addAll(Appodeal.getNativeAds(available));
        }
    }

    private int getAdCount() {
        if (nativeAds.isEmpty() || nativeStep <= 1) {
            return 0;
        }
        // Each ad needs nativeStep - 1 wrapped items before it. For example, with step 4, 10
        // wrapped items and 5 ads, 10 / 3 = 3, so 3 ads go at rows 3, 7 and 11 and the list has 13
        // rows.
        return Math.min(nativeAds.size(), wrappedAdapter.getItemCount() / (nativeStep - 1));
    }

    private boolean isAdPosition(int position) {
        int adCount = getAdCount();
        // A row is an ad when position + 1 is a multiple of the step and its ad index is within
        // adCount. With step 4 and 3 ads, row 11 is an ad (12 / 4 = 3) but row 15 is not (16 / 4 =
        // 4 > 3).
        return adCount > 0 && (position + 1) % nativeStep == 0 && (position + 1) / nativeStep <= adCount;
    }

    private int getWrappedPosition(int position) {
        int adCount = getAdCount();
        if (adCount == 0) {
            return position;
        }
        // This subtracts the ad rows at or before the position, capped at adCount. With step 4 and
        // 3 ads, row 8 maps to 8 - 9 / 4 = 6 and row 12 maps to 12 - 3 = 9.
        return position - Math.min(adCount, (position + 1) / nativeStep);
    }

    @Override
    public int getItemCount() {
        return wrappedAdapter.getItemCount() + getAdCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isAdPosition(position)) {
            return NATIVE_AD_VIEW_TYPE;
        }
        return wrappedAdapter.getItemViewType(getWrappedPosition(position));
    }

    @Override
    public long getItemId(int position) {
        if (isAdPosition(position)) {
            // Ad rows have no wrapped item to take an id from.
            return RecyclerView.NO_ID;
        }
        return wrappedAdapter.getItemId(getWrappedPosition(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == NATIVE_AD_VIEW_TYPE) {
            NativeAdViewContentStream adView = new NativeAdViewContentStream(parent.getContext());
            // Full width, so the ad fills the whole row even inside a grid that gives the row the
            // full span.
            adView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new NativeAdViewHolder(adView);
        }
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NativeAdViewHolder) {
            ((NativeAdViewHolder) holder).adView.setNativeAd(nativeAds.get((position + 1) / nativeStep - 1));
        } else {
            // The unchecked cast relies on every holder that is not an ad holder having been made
            // by the wrapped adapter's onCreateViewHolder.
            wrappedAdapter.onBindViewHolder((VH) holder, getWrappedPosition(position));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (holder instanceof NativeAdViewHolder) {
            // Payloads are ignored for ad rows, and the ad is bound again in full.
            onBindViewHolder(holder, position);
        } else {
            wrappedAdapter.onBindViewHolder((VH) holder, getWrappedPosition(position), payloads);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Ad holders are not forwarded because the wrapped adapter never created them.
        if (!(holder instanceof NativeAdViewHolder)) {
            wrappedAdapter.onViewRecycled((VH) holder);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (!(holder instanceof NativeAdViewHolder)) {
            wrappedAdapter.onViewAttachedToWindow((VH) holder);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (!(holder instanceof NativeAdViewHolder)) {
            wrappedAdapter.onViewDetachedFromWindow((VH) holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Forwarded so the wrapped adapter still learns which RecyclerView shows its items.
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        final NativeAdViewContentStream adView;

        NativeAdViewHolder(NativeAdViewContentStream adView) {
            super(adView);
            this.adView = adView;
        }
    }
}
