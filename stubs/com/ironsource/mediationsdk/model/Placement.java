// Stand-in for IronSource's Placement (an ad service, not rebuilt): the placement whose reward a
// rewarded video gives.
package com.ironsource.mediationsdk.model;

public class Placement {
}
