/*
 * Exposes the library's folio collection to the page as libraryService. On first activation it
 * subscribes to the folio map's add and remove signals and to each existing folio's signals;
 * afterwards added folios are sent as an add list, removed ones as a remove list of ids, and
 * single-folio changes as an update at folioMap['id']. getInitJson supplies the full folio list
 * whenever a mediator activates, so a page that becomes ready later still receives every folio.
 */
package com.gardevo.pcnetandroid.jsapi;

import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;
import com.gardevo.pcnetandroid.library.model.LibraryModel;
import com.gardevo.pcnetandroid.model.Folio;
import com.gardevo.pcnetandroid.signal.Signal;
import com.gardevo.pcnetandroid.signal.collection.SignalingMap;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class LibraryApi extends FolioApiService
{
	private Signal.Handler<List<Folio>> _folioRemovedHandler = null;
	private Signal.Handler<List<Folio>> _folioAddedHandler = null;

	private LibraryModel _libraryModel = null;

	@Inject
	LibraryApi(LibraryModel libraryModel)
	{
		_libraryModel = libraryModel;
	}

	@Override
	public String getName()
	{
		return "libraryService";
	}

	@Override
	public JSONObject onActivate()
	{
		// init must come first: it creates the two handlers, and subscribing before it would
		// register null handlers.
		init();
		SignalingMap<String, Folio> folioMap = _libraryModel.getFolios();
		// A null folio map means no subscriptions are made here.
		if(folioMap != null)
		{
			folioMap.getAddSignal().add(_folioAddedHandler);
			folioMap.getRemoveSignal().add(_folioRemovedHandler);

			for(Folio folio : folioMap.values())
			{
				addFolioSignals(folio);
			}
		}
		return super.onActivate();
	}

	@Override
	protected JSONObject getInitJson()
	{
		JSONObject jsonWrapper = null;
		try
		{
			// Builds {"path":"libraryService","update":{"folioMap":[...]}} with one entry per
			// folio; with no folio map the list is empty, and a JSON error makes the whole result
			// null.
			jsonWrapper = new JSONObject();
			jsonWrapper.put("path", getName());
			JSONObject updateJson = new JSONObject();
			JSONArray folios = new JSONArray();
			SignalingMap<String, Folio> folioMap = _libraryModel.getFolios();
			Map<String, Folio> map = folioMap != null ? folioMap.clone() : null;
			if(map != null)
			{
				for(Folio folio : map.values())
				{
					folios.put(getFolioJson(folio));
				}
			}
			updateJson.put("folioMap", folios);
			jsonWrapper.put("update", updateJson);
		}
		catch(JSONException e)
		{
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
			jsonWrapper = null;
		}

		return jsonWrapper;
	}

	@Override
	protected void init()
	{
		super.init();
		_folioAddedHandler = new Signal.Handler<List<Folio>>(){
			@Override
			public void onDispatch(List<Folio> folios)
			{
				LibraryApi.this.onFolioAdded(folios);
			}};
			_folioRemovedHandler = new Signal.Handler<List<Folio>>(){
				@Override
				public void onDispatch(List<Folio> folios)
				{
					LibraryApi.this.onFolioRemoved(folios);
				}};
	}

	@Override
	protected void sendFolioUpdate(JSONObject folioJson, Folio folio) throws JSONException
	{
		JSONObject updateJson = new JSONObject();
		updateJson.put("update", folioJson);
		
		// For folio id abc the update goes to libraryService.folioMap['abc'], wrapped as
		// {"update": folioJson}.
		String path = "folioMap['" + folio.getId() + "']";
		sendUpdate(updateJson, path);
	}

	private void sendFolioMapUpdate(JSONObject updateJson) throws JSONException
	{
		sendUpdate(updateJson, "folioMap");
	}

	/**
	 * Each new folio has its signals wired before it is listed, so its later changes produce
	 * updates; the page receives {"add":[...]} at libraryService.folioMap.
	 */
	private void onFolioAdded(List<Folio> folios)
	{
		try
		{
			JSONObject updateJson = new JSONObject();
			JSONArray folioJsons = new JSONArray();
			for(Folio folio : folios)
			{
				addFolioSignals(folio);
				folioJsons.put(getFolioJson(folio));
			}
			updateJson.put("add", folioJsons);
			sendFolioMapUpdate(updateJson);
		}
		catch(JSONException e)
		{
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
		}
	}

	/**
	 * Unhooks each folio's signals and sends only ids, as {"remove":[id,...]} at
	 * libraryService.folioMap.
	 */
	private void onFolioRemoved(List<Folio> folios)
	{
		try
		{
			JSONObject updateJson = new JSONObject();
			JSONArray folioJsons = new JSONArray();
			for(Folio folio : folios)
			{
				removeFolioSignals(folio);
				folioJsons.put(folio.getId());
			}
			updateJson.put("remove", folioJsons);
			sendFolioMapUpdate(updateJson);
		}
		catch(JSONException e)
		{
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
		}
	}
}
