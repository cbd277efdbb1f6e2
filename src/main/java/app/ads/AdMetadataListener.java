/*
 * Forwards ad metadata from the adapter's ad to a mediation callback when told the metadata
 * changed. The handler reads a Bundle from the wrapped ad's metadata provider and hands it to the
 * callback held by the adapter's context cache. A remote failure at either end is logged rather
 * than thrown.
 */
package app.ads;

import android.os.Bundle;
import android.os.RemoteException;

import ads.AdWrapper;
import ads.ContextCache;
import ads.MetadataCallback;
import ads.MetadataProvider;

import base.AbstractListener;
import log.Logger;

import com.google.ads.mediation.AbstractAdViewAdapter;

public final class AdMetadataListener extends AbstractListener {
    public final AbstractAdViewAdapter adapter;

    public AdMetadataListener(final AbstractAdViewAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Passes the ad's current metadata on to the mediation callback.
     */
    @Override
    public final void onAdMetadataChanged() {
        // Both adapter lookups must be non-null, or the event is dropped and nothing is read or
        // sent.
        if (AbstractAdViewAdapter.zzb(adapter) != null && AbstractAdViewAdapter.zza(adapter) != null) {
            final AdWrapper adWrapper = AbstractAdViewAdapter.zzb(adapter).a;
            Bundle bundle;
            try {
                final MetadataProvider provider = adWrapper.metadataProvider;
                // A missing provider still gives an empty Bundle, so the callback runs instead of
                // being skipped.
                bundle = provider != null ? provider.getMetadata() : new Bundle();
            } catch (final RemoteException ex) {
                Logger.error("#007 Could not call remote method.", ex);
                // The empty Bundle lets the callback step go on even when the metadata read fails.
                bundle = new Bundle();
            }
            // The casts assume a ContextCache whose callback is a MetadataCallback; otherwise a
            // ClassCastException escapes this handler.
            final ContextCache contextCache = (ContextCache) AbstractAdViewAdapter.zza(adapter);
            com.google.android.gms.common.internal.f_2.d("#008 Must be called on the main UI thread.");
            Logger.info("Adapter called onAdMetadataChanged.");
            try {
                ((MetadataCallback) contextCache.callback).onMetadataChanged(bundle);
            } catch (final RemoteException ex) {
                Logger.error("#007 Could not call remote method.", ex);
            }
        }
    }
}
