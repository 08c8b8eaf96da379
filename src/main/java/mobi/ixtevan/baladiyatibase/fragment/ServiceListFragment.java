/*
 * Lists service items for a menu whose content type is "list", on top of InnerTabFragment's
 * request flow. The first page is requested when the views are built and again on pull-to-refresh,
 * and later pages come through invoke. onDataLoaded turns each response into the item list and
 * page counter, and the loader and refresh hooks drive the list footer and the swipe spinner.
 */
package mobi.ixtevan.baladiyatibase.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import java.util.ArrayList;

import mobi.ixtevan.baladiyatibase.ResourceIds;
import mobi.ixtevan.baladiyatibase.adapter.ItemListAdapter;
import mobi.ixtevan.baladiyatibase.model.ServiceItem;
import mobi.ixtevan.baladiyatibase.model.response.FormsResponse;
import mobi.ixtevan.baladiyatibase.utils.LoadMoreListView;

public class ServiceListFragment extends InnerTabFragment
{
	private SwipeRefreshLayout swipeRefresh;
	private View emptyView;
	private ItemListAdapter adapter;
	private ArrayList<ServiceItem> items;
	private LoadMoreListView listView;

	@Override
	public void onFragmentCreated (final Bundle savedInstanceState)
	{
		super.onFragmentCreated(savedInstanceState);
		if (menu == null)
		{
		}
	}

	@Override
	public void initViews (final Bundle savedInstanceState)
	{
		super.initViews(savedInstanceState);

		trackScreen("Services List");

		swipeRefresh = (SwipeRefreshLayout) findViewInRoot(ResourceIds.id.swipeRefreshLayout);
		emptyView = findViewInRoot(ResourceIds.id.include_empty);

		listView = (LoadMoreListView) findViewInRoot(ResourceIds.id.list);

		loadPage(page);

		swipeRefresh.setColorSchemeResources(ResourceIds.color.black);

		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh ()
			{
				// Refresh restarts at page 1 and clears hasMore, so invoke starts no load-more
				// request until the new first page arrives.
				page = 1;
				hasMore = false;
				loadPage(page);
			}
		});
	}

	private void updateAdapter ()
	{
		if (adapter == null)
		{
			listView.setEmptyView(findViewInRoot(ResourceIds.id.include_empty));
			// The fragment itself is handed to the adapter as its VoidCallback.
			adapter = new ItemListAdapter(getActivity(), items, menu.getContentType(), menu.getItemApi(), menu.getItemApiParameters(), true, this);
			listView.setAdapter(adapter);
		}
		else
		{
			adapter.setItems(items);
		}
	}

	@Override
	public int getLayoutResId (final Bundle savedInstanceState)
	{
		return ResourceIds.layout.fragment_list;
	}

	@Override
	protected void onDataLoaded (final Object response, final boolean fromCache)
	{
		super.onDataLoaded(response, fromCache);
		FormsResponse servicesResponse = null;
		if (menu == null)
			return;

		if (menu.getContentType().equals("list"))
		{
			// A cached response is the raw string passed in by fetchPage and is parsed here, while
			// a network response arrives already parsed. A parse failure is printed, and the
			// partly filled response is still used.
			if (fromCache)
			{
				servicesResponse = new FormsResponse("services", menu.getContentApi().getKey());
				try
				{
					servicesResponse.parse((String) response);
				}
				catch (final Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				servicesResponse = (FormsResponse) response;
			}

			if (servicesResponse.currentPage == 1)
			{
				items = servicesResponse.forms;
			}
			else
			{
				// A later page that arrives while items is null is dropped. Example: current page
				// 2 is appended and sets page to 3.
				if (items != null)
					items.addAll(servicesResponse.forms);
			}
			hasMore = servicesResponse.hasMore;
			page = servicesResponse.currentPage + 1;
		}
		// The empty view shows only while no list has been set; an empty list still hides it and
		// goes to the adapter.
		if (items != null)
		{
			emptyView.setVisibility(View.GONE);
			updateAdapter();
		}
		else
			emptyView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onLoadStarted ()
	{
		super.onLoadStarted();
		listView.showLoader();
	}

	@Override
	protected void onLoadFailed ()
	{
		// The base listener calls this after each response, successful ones included, so the
		// footer loader is hidden every time.
		super.onLoadFailed();
		listView.hideLoader();
	}

	@Override
	protected void stopRefreshing ()
	{
		super.stopRefreshing();
		swipeRefresh.setRefreshing(false);
	}
}
