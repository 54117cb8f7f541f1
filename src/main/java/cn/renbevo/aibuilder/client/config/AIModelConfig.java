package cn.renbevo.aibuilder.client.config;

import cn.renbevo.aibuilder.Aibuilder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The configured models and the active one, kept in config/aibuilder.json.
 */
public class AIModelConfig {
    /**
     * Relative to the folder the game runs in.
     */
    private static final Path CONFIG_FILE = Path.of("config", "aibuilder.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static AIModelConfig instance;

    private List<ModelConfig> models = new ArrayList<>();
    /**
     * Row of the active model; -1 when none is active.
     */
    private int activeModelIndex = -1;

    /**
     * Loads the file on first use; a missing or unreadable file gives an empty list.
     */
    public static synchronized AIModelConfig getInstance() {
        if (instance == null) {
            instance = new AIModelConfig();
            if (Files.exists(CONFIG_FILE)) {
                try (Reader reader = Files.newBufferedReader(CONFIG_FILE, StandardCharsets.UTF_8)) {
                    AIModelConfig loaded = GSON.fromJson(reader, AIModelConfig.class);
                    if (loaded != null) instance = loaded;
                } catch (Exception e) {
                    Aibuilder.LOGGER.error("Failed to load {}", CONFIG_FILE, e);
                }
            }
        }
        return instance;
    }

    public List<ModelConfig> getModels() {
        return models;
    }

    public int getActiveModelIndex() {
        return activeModelIndex;
    }

    public void setActiveModelIndex(int index) {
        activeModelIndex = index;
        save();
    }

    /**
     * Null when the index matches no row, such as -1 or 3 with three models.
     */
    public ModelConfig getActiveModel() {
        return activeModelIndex >= 0 && activeModelIndex < models.size() ? models.get(activeModelIndex) : null;
    }

    /**
     * The first model added, or the first after the active one was removed, becomes active.
     */
    public void addModel(ModelConfig model) {
        models.add(model);
        if (getActiveModel() == null) activeModelIndex = models.size() - 1;
        save();
    }

    /**
     * Keeps the same model active: with model 2 active, removing row 0 makes it row 1. Removing the
     * active row leaves none active.
     */
    public void removeModel(int index) {
        models.remove(index);
        if (index < activeModelIndex) activeModelIndex--;
        else if (index == activeModelIndex) activeModelIndex = -1;
        save();
    }

    private void save() {
        try {
            Files.createDirectories(CONFIG_FILE.getParent());
            try (Writer writer = Files.newBufferedWriter(CONFIG_FILE, StandardCharsets.UTF_8)) {
                GSON.toJson(this, writer);
            }
        } catch (Exception e) {
            Aibuilder.LOGGER.error("Failed to save {}", CONFIG_FILE, e);
        }
    }
}
