// Stand-in for the GoogleMaterial icon font of com.mikepenz Iconics, which no reachable registry
// serves: only the icon names the app asks for. No glyphs: IconicsDrawable draws a plain shape.
package com.mikepenz.google_material_typeface_library;

public class GoogleMaterial {
    public enum Icon {
        gmd_account_box,
        gmd_settings,
        gmd_folder_person,
        gmd_card
    }
}
