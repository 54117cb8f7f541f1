// Stand-in for Litematica's DataManager.
package fi.dy.masa.litematica.data;

import fi.dy.masa.litematica.schematic.placement.SchematicPlacementManager;

public class DataManager {
    private static final SchematicPlacementManager PLACEMENTS = new SchematicPlacementManager();

    public static SchematicPlacementManager getSchematicPlacementManager() {
        return PLACEMENTS;
    }
}
