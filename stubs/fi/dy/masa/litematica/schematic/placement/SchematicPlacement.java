// Stand-in for Litematica's SchematicPlacement: a schematic at an origin.
package fi.dy.masa.litematica.schematic.placement;

import fi.dy.masa.litematica.schematic.LitematicaSchematic;

import net.minecraft.class_2338;

/**
 * Litematica's class exposes getters like getOrigin instead.
 */
public record SchematicPlacement(LitematicaSchematic schematic, class_2338 origin, String name, boolean enabled, boolean enableRender) {
    public static SchematicPlacement createFor(LitematicaSchematic schematic, class_2338 origin, String name, boolean enabled, boolean enableRender) {
        return new SchematicPlacement(schematic, origin, name, enabled, enableRender);
    }
}
