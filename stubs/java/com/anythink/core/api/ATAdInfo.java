// Stand-in for the TopOn (AnyThink) ad SDK's ATAdInfo (information about a shown ad): a parameter
// type only; this app calls none of its members.
package com.anythink.core.api;

public class ATAdInfo {
}
