package com.zalsalia.app.starlet.style;

import android.view.View;

import com.zalsalia.app.starlet.interfac.LaunchDisplayer;

public class WebViewStyleFactory {

	/**
	 * Switches the page's container, its loading view and its failed view: loading shows the
	 * loading view over the page, a shown page (or, without network, its cache) shows the page
	 * alone, and a failure or a page that needs fixing shows the failed view alone.
	 */
	public static LaunchDisplayer createDefaultLuanchStyle(final View container,
			final View loadingView, final View failView) {
		return new LaunchDisplayer() {
			// Each state sets all three views, so nothing an earlier state showed stays visible.
			private void show(boolean page, boolean loading, boolean fail) {
				container.setVisibility(page ? View.VISIBLE : View.GONE);
				loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
				failView.setVisibility(fail ? View.VISIBLE : View.GONE);
			}

			@Override
			public void loading() {
				// The page stays visible under the loading view.
				show(true, true, false);
			}

			@Override
			public void connectSuccess() {
				show(true, false, false);
			}

			@Override
			public void notNet() {
				// The page is shown without network too, so a cached copy can appear.
				show(true, false, false);
			}

			@Override
			public void connectFalse() {
				show(false, false, true);
			}

			@Override
			public void delayConnectFalse() {
				show(false, false, true);
			}

			@Override
			public void pageNeedFix() {
				show(false, false, true);
			}
		};
	}
}
