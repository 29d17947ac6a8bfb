/*
 * Declares no methods and serves only as a type marker.
 */
package com.calvetro.pipelinestools.workflow;

public interface ITask {

}
