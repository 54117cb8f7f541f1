/*
 * Supplies Mod Menu with a config screen factory: the constructor reference builds an
 * AIBuilderConfigScreen whose parent is the screen Mod Menu passes in.
 */
package cn.renbevo.aibuilder.client.gui;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Mod Menu integration entry point.
 */
@Environment(EnvType.CLIENT)
public class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return AIBuilderConfigScreen::new;
    }
}
