/*
 * Sign-in result where -1 and null mean no value was received.
 */
package com.gardevo.pcnetandroid.entitlement;

public class DirectEntitlementResponse 
{
  public int httpResponseCode = -1;
  public String token = null;
  public String errorCode = null;
}
