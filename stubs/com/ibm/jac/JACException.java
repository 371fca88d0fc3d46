/*
 * Stand-in for the collector host's API (not the host's own code): the exception a collector's
 * start() may throw.
 */
package com.ibm.jac;

public class JACException extends Exception
{
}
