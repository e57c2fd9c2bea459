/*
 * A configuration object that can return its enclosing resource object.
 */
package com.lanbelor.susi.core.resource;

import com.lanbelor.susi.core.SusiObject;

public interface SusiResource extends SusiObject
{
  
  public SusiResource parentResource();
  
}
