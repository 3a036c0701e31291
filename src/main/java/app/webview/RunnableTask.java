/*
 * Bundles four small deferred jobs behind one Runnable, chosen by kind: a reconnect-and-reload
 * script, loading a page into a web activity, running a task and then releasing a semaphore, or
 * advancing a photo pager.
 */
package app.webview;

import androidx.viewpager.widget.ViewPager;

import com.lt.app.WebActivity;
import com.lt.plugin.photoview.PhotoViewer;

import web.BitmapLoader;
import web.UrlRequest;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public final class RunnableTask implements Runnable {
	public final int kind;
	public final Object first;
	public final Object second;

	@Override
	public final void run() {
		switch (this.kind) {
			case 0: {
				// Poll a reachable image until the network is back, then reload the target URL
				((BitmapLoader) this.second).evaluateJavascript("javascript:!function(){var n=new Image;function o(){n.src=\"https://www.baidu.com/favicon.ico?\"+ +new Date}n.onload=function(){location.replace(\"" + ((UrlRequest) this.first).url + "\")},n.onerror=function(){setTimeout(o,1200)},o()}();");
				break;
			}
			case 1: {
				WebActivity activity = (WebActivity) this.first;
				activity.loadPage((String) this.second, false);
				break;
			}
			// The release comes after the task, so a thread waiting on the semaphore resumes only
			// once the task has finished. If the task throws, no release happens.
			case 2: {
				((Runnable) this.first).run();
				((Semaphore) this.second).release();
				break;
			}
			default: {
				PhotoViewer viewer = (PhotoViewer) this.first;
				ArrayList list = (ArrayList) this.second;
				// Advance to the next photo, wrapping around to the first
				int next = viewer.pager.getCurrentItem() + 1;
				// Example: with 3 photos and item 2 showing, next becomes 3, which wraps to 0.
				if (next >= list.size()) {
					next = 0;
				}
				ViewPager pager = viewer.pager;
				pager.setCurrentItem(next, true);
				break;
			}
		}
	}

	public RunnableTask(Object first, int kind, Object second) {
		this.kind = kind;
		this.first = first;
		this.second = second;
	}
}
