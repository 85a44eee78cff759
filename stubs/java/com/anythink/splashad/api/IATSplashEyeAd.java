// Stand-in for the TopOn (AnyThink) ad SDK's IATSplashEyeAd (a splash's small follow-up view): a
// parameter type only; this app calls none of its members and the stand-in has none.
package com.anythink.splashad.api;

public interface IATSplashEyeAd {
}
