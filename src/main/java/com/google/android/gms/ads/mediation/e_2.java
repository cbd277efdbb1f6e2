/*
 * Subclass whose constructor forwards the context, both parameter bundles, the family flag,
 * location, gender, consent tag, rating and extra string to the superclass in the same order; the
 * final platform request argument is accepted but not passed on.
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import ads.z1_2;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class e_2 extends a_2 {

  public e_2(Context context, String tagForChildDirectedTreatment,
      Bundle serverParameters,
      Bundle networkExtras,
      boolean isDesignedForFamilies,
      Location location,
      int gender,
      int tagForUnderAgeOfConsent,
      String maxAdContentRating,
      String extraString, z1_2 googleBasePlatformRequest){
    super(context, tagForChildDirectedTreatment, serverParameters, networkExtras, isDesignedForFamilies, location, gender, tagForUnderAgeOfConsent, maxAdContentRating, extraString);
  }
}
