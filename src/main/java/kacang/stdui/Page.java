/*
 * Represents a page as the root widget and relays its start and finish events to the listeners
 * registered on it. Because Page implements PageEventListener itself, onStart and onFinish forward
 * the event to each listener in registration order, and one page can be registered as a listener
 * on another.
 */
package kacang.stdui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kacang.stdui.event.PageEventListener;
import kacang.ui.Event;
import kacang.ui.Widget;

/**
 * Representation of an entire page (root level).
 */
public class Page extends Widget implements PageEventListener {
	private String url;
    private String config;

	/**
	 * List of PageEventListeners.
	 */
	private List pageEventListenerList = new ArrayList();


	public Page() {}

	public Page(String name) {
        super(name);
    }

    public void onStart(Event evt) {
    	firePageStartEvent(evt);
    }

    public void onFinish(Event evt) {
    	firePageFinishEvent(evt);
    }

	public void addPageEventListener(PageEventListener listener) {
		// Duplicates are not checked, so a listener added twice is notified twice per event.
		pageEventListenerList.add(listener);
	}
	public void removePageEventListener(PageEventListener listener) {
		pageEventListenerList.remove(listener);
	}

	private void firePageStartEvent(Event event) {
		// Iterates over a snapshot copy, so a listener may add or remove listeners during dispatch
		// without a ConcurrentModificationException; such changes apply from the next event.
		Iterator i = new ArrayList(pageEventListenerList).iterator();
		while (i.hasNext()) {
			PageEventListener listener = (PageEventListener) i.next();
			listener.onStart(event);
		}
	}
	private void firePageFinishEvent(Event event) {
		Iterator i = new ArrayList(pageEventListenerList).iterator();
		while (i.hasNext()) {
			PageEventListener listener = (PageEventListener) i.next();
			listener.onFinish(event);
		}
	}


	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDefaultTemplate() {
		return "page";
	}

    public String getConfig()
    {
        return config;
    }

    public void setConfig(String config)
    {
        this.config = config;
    }
}
