/*
 * Which runtime serves a request: the bundled one or the project's own.
 */
package de.zendemex.mtide.service;

/** 
 * @ingroup Service
 * 
 */
public enum ServiceVersion {
  V0BundeledRuntime,
  V1ProjectRuntime
  
}
