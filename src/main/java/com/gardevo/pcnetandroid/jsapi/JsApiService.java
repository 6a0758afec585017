/*
 * Base for a named service that mediators activate and that pushes updates to the page. activate
 * registers a mediator and returns init data, running onActivate only the first time any mediator
 * activates it; processAction routes add and call actions to overridable hooks; sendUpdate fans a
 * change out to every registered mediator under the service's name.
 */
package com.gardevo.pcnetandroid.jsapi;

import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;
import com.google.common.base.Strings;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsApiService
{
	protected boolean _active = false;
	/**
	 * CopyOnWriteArraySet lets mediators attach or detach while sendUpdate iterates, and a
	 * mediator activated twice is held once.
	 */
	protected Set<JsApiMediator> _mediators = new CopyOnWriteArraySet<JsApiMediator>();

	public abstract String getName();

	/**
	 * The init data, {"path": name}, unless the service adds more; null if it cannot be built.
	 */
	protected JSONObject getInitJson()
	{
		try
		{
			return new JSONObject().put("path", getName());
		}
		catch(JSONException e)
		{
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
			return null;
		}
	}

	public JSONObject onActivate()
	{
		return getInitJson();
	}

	public JSONObject activate(JsApiMediator mediator)
	{
		_mediators.add(mediator);
		JSONObject initJson;
		// _active stays set after deactivate, so it marks whether onActivate's one-time setup has
		// run.
		if(!_active)
		{
			_active = true;
			initJson = onActivate();
		}
		else
		{
			 initJson = getInitJson();
		}
		return initJson;
	}

	public void deactivate(JsApiMediator mediator)
	{
		_mediators.remove(mediator);
	}

	public void processAction(JsApiAction action)
	{
		if(action.action.equals("add"))
		{
			add(action);
		}
		else if(action.action.equals("call"))
		{
			call(action);
		}
		else
		{
			DpsLog.w(DpsLogCategory.JS_BRIDGE, "Unknown JS action: %s", action.action);
		}
	}

	protected void add(JsApiAction action)
	{
	}

	protected void call(JsApiAction action)
	{
	}

	protected void sendUpdate(JSONObject updateJson)
	{
		sendUpdate(updateJson, null);
	}

	protected void sendUpdate(JSONObject updateJson, String relPath)
	{
		// Updates before the first activation are dropped. With relPath "folioMap", libraryService
		// sends to libraryService.folioMap; a null or empty relPath sends to the bare name.
		if(_active)
		{
			String path = this.getName();
			if(!Strings.isNullOrEmpty(relPath))
			{
				path += "." + relPath;
			}
			for(JsApiMediator mediator : _mediators)
			{
				mediator.sendJsonUpdate(updateJson, path);
			}
		}
	}
}
