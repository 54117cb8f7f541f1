// Stand-in for Litematica's SchematicPlacementManager.
package fi.dy.masa.litematica.schematic.placement;

import java.util.ArrayList;
import java.util.List;

public class SchematicPlacementManager {
    private final List<SchematicPlacement> placements = new ArrayList<>();
    private SchematicPlacement selected;

    /**
     * printMessages is ignored; Litematica can show a message about it.
     */
    public void addSchematicPlacement(SchematicPlacement placement, boolean printMessages) {
        placements.add(placement);
    }

    public void setSelectedSchematicPlacement(SchematicPlacement placement) {
        selected = placement;
    }

    public List<SchematicPlacement> getPlacements() {
        return placements;
    }

    public SchematicPlacement getSelected() {
        return selected;
    }
}
