/*
 * Base fragment for one inner tab of a menu. create picks a subclass from the menu's content type
 * and stores the menu and login flag in the arguments, which onFragmentCreated reads back.
 * fetchPage turns the menu's content API parameters into request values and shows a stored
 * first-page response at once. It then sends the request and routes the outcome through
 * onLoadFailed, stopRefreshing and onDataLoaded, hooks that are empty here for subclasses to fill.
 * invoke, the VoidCallback entry, loads the next page while hasMore is set, using the shared page
 * counter.
 */
package mobi.ixtevan.baladiyatibase.fragment;

import android.os.Bundle;

import java.util.HashMap;

import mobi.ixtevan.baladiyatibase.ResourceIds;
import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyatibase.model.BaseModel;
import mobi.ixtevan.baladiyatibase.model.Menu;
import mobi.ixtevan.baladiyatibase.base.BaseFragment;
import mobi.ixtevan.baladiyatibase.base.DismissibleErrorHandler;
import mobi.ixtevan.baladiyatibase.base.ErrorHandler;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.baladiyatibase.utils.VoidCallback;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.http.CachingRequestTask;
import mobi.ixtevan.http.RequestResult;

public class InnerTabFragment extends BaseFragment implements VoidCallback
{
	protected Menu menu;
	protected boolean loggedIn = false;
	/**
	 * Subclasses set this from each response; invoke loads nothing while it is false.
	 */
	protected boolean hasMore = false;
	/**
	 * Number of the page the next loadPage call requests; it starts at 1 and subclasses move it
	 * forward after each response.
	 */
	protected int page = 1;

	@Override
	public void onFragmentCreated (final Bundle savedInstanceState)
	{
		super.onFragmentCreated(savedInstanceState);
		if (getArguments() != null)
		{
			menu = (Menu) getArguments().getSerializable("menu_objects");
			loggedIn = getArguments().getBoolean("logged_in_inner_tab", false);
		}
	}

	@Override
	public void initViews (final Bundle savedInstanceState)
	{
	}

	@Override
	public int getLayoutResId (final Bundle savedInstanceState)
	{
		return ResourceIds.layout.fragment_inner_tab;
	}

	/**
	 * Example: content type "service" gives a DescriptionFragment and "list" a
	 * ServiceListFragment. A type with no branch, such as "map", gives a plain InnerTabFragment,
	 * whose initViews is empty.
	 */
	public static mobi.ixtevan.framework.ui.BaseFragment create (final Menu menu, final boolean loggedIn, final BaseModel obj, final String objectType)
	{
		InnerTabFragment fragment;
		final String type = menu.getContentType();
		if (type.equals("list"))
		{
			fragment = new ServiceListFragment();
		}
		else if (type.equals("form"))
		{
			fragment = FormFragment.newInstance(obj, objectType);
		}
		else if (type.equals("service"))
		{
			fragment = DescriptionFragment.newInstance(obj, objectType);
		}
		else if (type.equals("displayform") || type.equals("form"))
		{
			fragment = FormFragment.newInstance(obj, objectType);
		}
		else
		{
			fragment = new InnerTabFragment();
		}

		// A bundle already returned by fragment.getArguments() is extended rather than replaced, so arguments
		// set by newInstance stay next to the menu and login flag.
		Bundle bundle = fragment.getArguments();
		if (bundle == null)
		{
			bundle = new Bundle();
		}
		bundle.putSerializable("menu_objects", menu);
		bundle.putBoolean("logged_in_inner_tab", loggedIn);
		fragment.setArguments(bundle);
		return fragment;
	}

	protected void loadPage (int page)
	{
		fetchPage(page, 0, 0);
	}

	/**
	 * Nothing is sent when the menu or its content API is missing. Any exception raised in this
	 * block, including one from buildParams, ends in onLoadFailed and stopRefreshing.
	 */
	protected void fetchPage (final int page, final long productCatId, final long productSubcatId)
	{
		try
		{
			boolean useCache = false;
			if (menu != null && menu.getContentApi() != null)
			{
				final HashMap<String, Object> paramValues = buildParams(menu.getContentApiParameters(), menu.getContentApi().getLoadMore(), page);

				final String cachedResponse = LanguageHelper.AppUtils.getCachedResponse(menu.getContentApi(), paramValues);

				// a stored response for the first page is shown right away
				if (cachedResponse != null && page == 1)
				{
					onDataLoaded(cachedResponse, true);
					useCache = true;
				}

				final ApiRequest apiCall = ApiRequests.loadContent(context, menu.getContentApi(), paramValues);
				// Pages after the first of a load-more API get a DismissibleErrorHandler listener,
				// and every other request gets an ErrorHandler; the overrides in both run the same
				// steps.
				if (menu.getContentApi().getLoadMore() == 1 && page > 1)
				{
					apiCall.setListener(new DismissibleErrorHandler(getActivity()) {
						@Override
						public void onSuccess (final Object result, final boolean cached)
						{
							// Success first runs onLoadFailed and stopRefreshing, which subclasses
							// use to hide their loader and refresh spinner, then hands the result
							// on with fromCache false.
							InnerTabFragment.this.onLoadFailed();
							InnerTabFragment.this.stopRefreshing();
							InnerTabFragment.this.onDataLoaded(result, false);
						}

						@Override
						public void onError ()
						{
							InnerTabFragment.this.onLoadFailed();
							InnerTabFragment.this.stopRefreshing();
						}

						@Override
						public void onResult (final CachingRequestTask<String> task, final RequestResult<String> listener, final boolean fromCache)
						{
							// Results are passed on only while isAdded() holds.
							if (InnerTabFragment.this.isAdded())
								super.onResult(task, listener, fromCache);
						}
					});
				}
				else
				{
					apiCall.setListener(new ErrorHandler<Object>(getActivity()) {
						@Override
						public void onError ()
						{
							InnerTabFragment.this.onLoadFailed();
							InnerTabFragment.this.stopRefreshing();
						}

						@Override
						public void onSuccess (final Object result, final boolean cached)
						{
							InnerTabFragment.this.onLoadFailed();
							InnerTabFragment.this.stopRefreshing();
							InnerTabFragment.this.onDataLoaded(result, false);
						}

						@Override
						public void onResult (final CachingRequestTask<String> task, final RequestResult<String> listener, final boolean fromCache)
						{
							if (InnerTabFragment.this.isAdded())
								super.onResult(task, listener, fromCache);
						}
					});

				}
				// Caching is enabled on the request only when a stored first-page response was
				// just shown.
				apiCall.setCachingEnabled(useCache);
				apiCall.send();
			}
		}
		catch (final Exception e)
		{
			onLoadFailed();
			stopRefreshing();
		}
	}

	protected void onDataLoaded (final Object response, final boolean fromCache)
	{
	}

	protected void onLoadStarted ()
	{
	}

	protected void onLoadFailed ()
	{
	}

	protected void stopRefreshing ()
	{
	}

	/**
	 * Placeholders are replaced by value. "<page>" becomes pageNumber only for a load-more API
	 * (callType 1) with a positive page; otherwise the text is passed through. Example:
	 * {"p":"<page>"} with callType 1 and page 3 gives {"p":3}, and with callType 0 it stays
	 * {"p":"<page>"}. A null value throws on toString, which fetchPage catches.
	 */
	private HashMap<String, Object> buildParams (final HashMap<String, Object> params, final int callType, final int pageNumber)
	{
		final HashMap<String, Object> values = new HashMap<String, Object>();

		if (params != null)
		{
			for (final String key : params.keySet())
			{
				final String val = params.get(key).toString();
				if (val.equals("<page>") && pageNumber > 0 && callType == 1)
				{
					values.put(key, pageNumber);
				}
				else if (val.equals("<municipality_id>"))
				{
					values.put(key, LanguageHelper.PreferenceStore.getSelectedMunicipality(getContext()));
				}
				else
				{
					values.put(key, params.get(key));
				}
			}
		}

		return values;
	}

	/**
	 * The loader is shown before the request for the current page is made.
	 */
	public void invoke ()
	{
		if (hasMore)
		{
			onLoadStarted();
			loadPage(page);
		}
	}
}
