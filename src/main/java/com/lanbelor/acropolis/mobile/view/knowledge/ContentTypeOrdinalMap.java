/*
 * Table indexed by the ordinal of AcroContent.TypeName that gives the seven listed type names the
 * case numbers 1 to 7, so other code can switch on a plain int. Any type name not listed keeps 0.
 */
package com.lanbelor.acropolis.mobile.view.knowledge;

import com.lanbelor.acropolis.mobile.model.data.AcroContent;

public final class ContentTypeOrdinalMap {
    /**
     * The array is sized to every type name, so a type name added later still has a slot and maps
     * to 0 instead of going out of range.
     */
    public static final int[] $SwitchMap$com$lanbelor$acropolis$mobile$model$data$AcroContent$TypeName = new int[AcroContent.TypeName.values().length];

    static {
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$AcroContent$TypeName[AcroContent.TypeName.All.ordinal()] = 1;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$AcroContent$TypeName[AcroContent.TypeName.Link.ordinal()] = 2;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$AcroContent$TypeName[AcroContent.TypeName.Insight.ordinal()] = 3;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$AcroContent$TypeName[AcroContent.TypeName.OpenSpace.ordinal()] = 4;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$AcroContent$TypeName[AcroContent.TypeName.Cafe.ordinal()] = 5;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$AcroContent$TypeName[AcroContent.TypeName.Contest.ordinal()] = 6;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$AcroContent$TypeName[AcroContent.TypeName.MyCompany.ordinal()] = 7;
    }
}
