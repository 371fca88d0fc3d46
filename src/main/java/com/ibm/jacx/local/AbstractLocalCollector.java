package com.ibm.jacx.local;

import com.ibm.jacx.AbstractCollector;

/**
 * Base class for collectors that collect from the machine they run on.
 */
public abstract class AbstractLocalCollector extends AbstractCollector
{
}
