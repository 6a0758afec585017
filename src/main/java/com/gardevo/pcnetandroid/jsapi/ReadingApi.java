/*
 * Exposes the folio open in the reader to the page as readingService.currentFolio. On first
 * activation it watches the current folio's signals and the view model's current-folio signal; a
 * switch of folio resends the whole currentFolio, while changes within a folio go out as an update
 * at readingService.currentFolio. Init data is built from whichever folio is current when a
 * mediator activates.
 */
package com.gardevo.pcnetandroid.jsapi;

import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;
import com.gardevo.pcnetandroid.folioview.model.FolioViewModel;
import com.gardevo.pcnetandroid.model.Folio;
import com.gardevo.pcnetandroid.signal.ChangeSignalMessage;
import com.gardevo.pcnetandroid.signal.Signal;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class ReadingApi extends FolioApiService
{
	private Signal.Handler<ChangeSignalMessage<Folio>> _currentFolioChanged = null;

	@Override
	public String getName()
	{
		return "readingService";
	}

	private FolioViewModel _folioViewModel;

	@Inject
	public ReadingApi(FolioViewModel folioViewModel)
	{
		_folioViewModel = folioViewModel;
	}

	@Override
	protected JSONObject getInitJson()
	{
		// A JSON error yields null, which initializeServices leaves out of the batch.
		JSONObject jsonWrapper = null;
		try
		{
			jsonWrapper = getFolioUpdateJson(getCurrentFolio());
		}
		catch(JSONException e)
		{
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
		}

		return jsonWrapper;
	}

	@Override
	public JSONObject onActivate()
	{
		// init creates the change handler, so it must run before the handler is added to the
		// signal.
		init();

		addFolioSignals(getCurrentFolio());
		_folioViewModel.getCurrentFolioChangedSignal().add(_currentFolioChanged);

		return super.onActivate();
	}

	@Override
	protected void sendFolioUpdate(JSONObject folioJson, Folio folio) throws JSONException
	{
		JSONObject updateJson = new JSONObject();
		updateJson.put("update", folioJson);

		String path = "currentFolio";
		sendUpdate(updateJson, path);
	}

	@Override
	protected void init()
	{
		super.init();
		_currentFolioChanged= new Signal.Handler<ChangeSignalMessage<Folio>>(){
			@Override
			public void onDispatch(ChangeSignalMessage<Folio> changeMessage)
			{
				ReadingApi.this.onCurrentFolioChanged(changeMessage.getOldValue(), changeMessage.getNewValue());
			}};
	}

	private Folio getCurrentFolio()
	{
		return _folioViewModel.getCurrentFolio();
	}

	private void onCurrentFolioChanged(Folio oldFolio, Folio newFolio)
	{
		removeFolioSignals(oldFolio);
		// When the new folio is null, only the old folio's signals are removed and nothing is
		// sent, so the page keeps the last currentFolio.
		if(newFolio != null)
		{
			addFolioSignals(newFolio);
			try
			{
				// No relative path, so this goes to readingService with update {"currentFolio":
				// folioJson}, replacing the whole folio.
				sendUpdate(getFolioUpdateJson(newFolio));
			}
			catch( JSONException e )
			{
				DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
			}
		}
	}

	private JSONObject getFolioUpdateJson(Folio folio) throws JSONException
	{
		JSONObject jsonWrapper = new JSONObject();
		jsonWrapper.put("path", getName());
		JSONObject updateJson = new JSONObject();
		updateJson.put("currentFolio", getFolioJson(folio));
		jsonWrapper.put("update", updateJson);
		return jsonWrapper;
	}
}
