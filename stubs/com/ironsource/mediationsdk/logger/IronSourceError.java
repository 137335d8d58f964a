// Stand-in for IronSource's IronSourceError (an ad service, not rebuilt): the type of an error
// given to the listeners; the stand-in SDK never fails.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
}
