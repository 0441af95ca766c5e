/*
 * Adds no members and only gives AbstractService an extra abstract level.
 */
package com.ixvoza.onm.service.incall;

public abstract class HandlerService extends AbstractService {

}
