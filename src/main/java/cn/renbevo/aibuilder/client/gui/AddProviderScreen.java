/*
 * Collects one new model configuration on a single screen in three steps. A provider is picked
 * from a grid, the model list is fetched with the entered key (plus a base URL where the provider
 * needs one), and a model is picked through ModelSelectScreen before saveModel stores everything
 * in AIModelConfig. method_25426 builds every widget from the fields, and each change calls it
 * again. The text fields therefore copy their contents into nameText, customUrlText and apiKeyText
 * so typing survives each rebuild. fetchModels runs asynchronously; its callbacks update the state
 * fields and then queue the rebuild through field_22787.execute.
 */
package cn.renbevo.aibuilder.client.gui;

import cn.renbevo.aibuilder.client.ai.AIClient;
import cn.renbevo.aibuilder.client.config.AIModelConfig;
import cn.renbevo.aibuilder.client.config.ModelConfig;
import cn.renbevo.aibuilder.client.config.ProviderType;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Screen to add a new AI provider.
 * Step 1: Select provider type
 * Step 2: Enter API key and fetch models
 * Step 3: Select model from fetched list
 */
@Environment(EnvType.CLIENT)
public class AddProviderScreen extends class_437 {
    private final class_437 parent;

    /**
     * Stays null until a grid button is clicked; fetchModels and saveModel both return at once
     * while it is null.
     */
    private ProviderType selectedProvider = null;
    private List<String> fetchedModels = new ArrayList<>();
    /**
     * Set to the first fetched model after a successful fetch, or to the entry picked in
     * ModelSelectScreen; save stays disabled while it is null.
     */
    private String selectedModel = null;
    /**
     * True from the start of fetchModels until either callback runs; while it is true the fetch
     * button shows the fetching label and is switched off.
     */
    private boolean fetching = false;
    /**
     * Drawn at the bottom by method_25394, formatted with statusFormat, and only when its text is
     * non-empty.
     */
    private class_2561 statusMessage = class_2561.method_43473();
    private class_124 statusFormat = class_124.field_1068;

    // UI elements
    private class_342 nameField;
    private class_342 customUrlField;
    private class_342 apiKeyField;
    /**
     * Each rebuild creates new text field widgets, so these strings carry the typed text from one
     * build to the next.
     */
    private String nameText = "";
    private String customUrlText = "";
    private String apiKeyText = "";

    private class_4185 fetchModelsBtn;
    private class_4185 saveBtn;
    private class_4185 modelSelectBtn;

    public AddProviderScreen(class_437 parent) {
        super(class_2561.method_43471("aibuilder.add.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        method_37067();

        int centerX = this.field_22789 / 2;
        int y = 35;
        int fullWidth = 260;
        int halfWidth = 120;
        int spacing = 24;
        int labelHeight = 10;

        // Provider selection buttons (compact grid)
        ProviderType[] providers = ProviderType.values();
        int cols = 3;
        // Three columns share 540 pixels: (260 * 2 + 20) / 3 - 4 gives 176 per button, with
        // columns 180 apart starting at centerX - 270.
        int btnW = (fullWidth * 2 + 20) / cols - 4;
        int startX = centerX - (fullWidth + 10);

        for (int i = 0; i < providers.length; i++) {
            ProviderType p = providers[i];
            int col = i % cols;
            int row = i / cols;
            int bx = startX + col * (btnW + 4);
            // Rows are 22 apart; for example, the fifth provider (index 4) lands in column 1 of
            // row 1.
            int by = y + row * 22;

            boolean isSelected = p == selectedProvider;
            class_2561 btnText = class_2561.method_43470(p.getDisplayName())
                .method_27692(isSelected ? class_124.field_1060 : class_124.field_1068);

            this.method_37063(class_4185.method_46430(btnText,
                btn -> {
                    selectedProvider = p;
                    // Picking a provider drops the fetched list, the chosen model and the name,
                    // but keeps the typed key and URL.
                    fetchedModels.clear();
                    selectedModel = null;
                    nameText = "";
                    this.method_25426();
                }
            ).method_46434(bx, by, btnW, 20).method_46431());
        }

        // Moves past ceil(providers / 3) rows plus 15; seven providers make three rows, so y grows
        // by 81.
        y += ((providers.length + cols - 1) / cols) * 22 + 15;

        // Custom URL field (only for providers that need a custom URL)
        if (selectedProvider != null && selectedProvider.needsCustomUrl()) {
            // Created only when the picked provider needs a URL; for other providers fetchModels
            // and saveModel send an empty base URL instead of customUrlText.
            customUrlField = new class_342(this.field_22793, centerX - fullWidth / 2, y, fullWidth, 20,
                class_2561.method_43470("API Base URL"));
            customUrlField.method_1880(512);
            customUrlField.method_1852(customUrlText);
            customUrlField.method_47404(class_2561.method_43471("aibuilder.add.url_placeholder"));
            customUrlField.method_1863(s -> customUrlText = s);
            this.method_37063(customUrlField);
            y += spacing + 5;
        }

        // API Key field
        apiKeyField = new class_342(this.field_22793, centerX - fullWidth / 2, y, fullWidth, 20,
            class_2561.method_43470("API Key"));
        apiKeyField.method_1880(512);
        apiKeyField.method_1852(apiKeyText);
        apiKeyField.method_47404(class_2561.method_43471("aibuilder.add.apikey_placeholder"));
        apiKeyField.method_1863(s -> apiKeyText = s);
        this.method_37063(apiKeyField);
        y += spacing;

        // Model name field (custom name for this config)
        nameField = new class_342(this.field_22793, centerX - fullWidth / 2, y, fullWidth, 20,
            class_2561.method_43471("aibuilder.add.name_field"));
        nameField.method_1880(64);
        nameField.method_47404(class_2561.method_43471("aibuilder.add.name_placeholder"));
        // A typed name wins; otherwise the field starts with the provider's display name. nameText
        // stays empty until the field is edited, and saveModel falls back to that same display
        // name.
        if (!nameText.isEmpty()) nameField.method_1852(nameText);
        else if (selectedProvider != null) nameField.method_1852(selectedProvider.getDisplayName());
        nameField.method_1863(s -> nameText = s);
        this.method_37063(nameField);
        y += spacing + 5;

        // Fetch models button
        fetchModelsBtn = class_4185.method_46430(
            class_2561.method_43471(fetching ? "aibuilder.add.fetching" : "aibuilder.add.fetch_models"),
            btn -> fetchModels()
        ).method_46434(centerX - fullWidth / 2, y, fullWidth, 20).method_46431();
        // field_22763 is true only when a provider is picked and no fetch is running, so the
        // button cannot start a second request while one is in flight.
        fetchModelsBtn.field_22763 = selectedProvider != null && !fetching;
        this.method_37063(fetchModelsBtn);
        y += spacing + 5;

        // Model selection button (shows after fetching)
        if (!fetchedModels.isEmpty()) {
            // The picker button exists only after a fetch returned models; the chosen name is cut
            // to 30 characters for its label.
            String modelLabel = selectedModel != null ? truncate(selectedModel, 30) : null;
            class_124 modelFormat = selectedModel != null ? class_124.field_1060 : class_124.field_1054;
            class_2561 modelBtnText = selectedModel != null
                ? class_2561.method_43469("aibuilder.add.model", modelLabel).method_27692(modelFormat)
                : class_2561.method_43471("aibuilder.add.model_none").method_27692(modelFormat);

            modelSelectBtn = class_4185.method_46430(modelBtnText,
                btn -> {
                    if (this.field_22787 != null) {
                        // The callback stores the chosen name and hands this same instance back to
                        // method_1507, so fields such as apiKeyText and selectedProvider are kept.
                        this.field_22787.method_1507(new ModelSelectScreen(this, fetchedModels,
                            model -> { selectedModel = model; this.field_22787.method_1507(this); }));
                    }
                }
            ).method_46434(centerX - fullWidth / 2, y, fullWidth, 20).method_46431();
            this.method_37063(modelSelectBtn);
            y += spacing;
        }

        // Save button
        saveBtn = class_4185.method_46430(
            class_2561.method_43471("aibuilder.add.save").method_27692(class_124.field_1060),
            btn -> saveModel()
        ).method_46434(centerX - halfWidth / 2, y, halfWidth, 20).method_46431();
        // Save is allowed only when both a provider and a model are set, matching the guard at the
        // top of saveModel.
        saveBtn.field_22763 = selectedProvider != null && selectedModel != null;
        this.method_37063(saveBtn);

        // Back button
        this.method_37063(class_4185.method_46430(
            class_2561.method_43471("aibuilder.ui.back"),
            btn -> this.method_25419()
        ).method_46434(10, 10, 60, 20).method_46431());
    }

    private void fetchModels() {
        if (selectedProvider == null) return;

        String baseUrl = selectedProvider.needsCustomUrl() ? customUrlText : "";

        fetching = true;
        statusMessage = class_2561.method_43471("aibuilder.add.fetching_status");
        statusFormat = class_124.field_1054;
        // Rebuilt right away so the fetch button shows its busy label and is disabled before the
        // request is sent.
        this.method_25426();

        // Keeps the provider as it was at request time, so the callback can tell whether another
        // one has been picked since.
        ProviderType provider = selectedProvider;
        AIClient.fetchModels(provider, baseUrl, apiKeyText)
            .thenAccept(models -> {
                fetching = false;
                // A list that arrives after another provider was picked is the old provider's, so it
                // is dropped and only the status is cleared. An empty answer only sets a failure
                // message and leaves fetchedModels and selectedModel as they were.
                if (provider != selectedProvider) {
                    statusMessage = class_2561.method_43473();
                } else if (models.isEmpty()) {
                    statusMessage = class_2561.method_43471("aibuilder.add.fetch_empty");
                    statusFormat = class_124.field_1061;
                } else {
                    // Copies the answer into a new list, which is what ModelSelectScreen later
                    // receives.
                    fetchedModels = new ArrayList<>(models);
                    statusMessage = class_2561.method_43469("aibuilder.add.fetch_success", models.size());
                    statusFormat = class_124.field_1060;
                    // Auto-select first model
                    if (!models.isEmpty()) selectedModel = models.get(0);
                }
                // The callback may run on another thread, so the rebuild is passed to
                // field_22787.execute rather than called directly; with field_22787 null the state
                // still changes but no rebuild is queued.
                if (this.field_22787 != null) this.field_22787.execute(this::method_25426);
            })
            .exceptionally(e -> {
                // Also reached when the thenAccept step throws, since exceptionally follows that
                // stage; returning null completes the chain normally.
                fetching = false;
                statusMessage = class_2561.method_43469("aibuilder.add.fetch_failed", e.getMessage());
                statusFormat = class_124.field_1061;
                if (this.field_22787 != null) this.field_22787.execute(this::method_25426);
                return null;
            });
    }

    private void saveModel() {
        if (selectedProvider == null || selectedModel == null) return;

        // An empty name falls back to the provider's display name, so a cleared name field saves
        // under the provider label.
        String name = !nameText.isEmpty() ? nameText : selectedProvider.getDisplayName();
        String baseUrl = selectedProvider.needsCustomUrl() ? customUrlText : "";

        // The base URL is empty for providers without needsCustomUrl, and the API key is stored
        // exactly as typed.
        ModelConfig config = new ModelConfig(name, selectedProvider, baseUrl, apiKeyText, selectedModel);
        AIModelConfig.getInstance().addModel(config);

        statusMessage = class_2561.method_43469("aibuilder.add.saved", name);
        statusFormat = class_124.field_1060;

        // Return to config screen
        if (this.field_22787 != null) {
            // Goes straight to parent, the same target as method_25419.
            this.field_22787.method_1507(parent);
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context, mouseX, mouseY, delta);
        super.method_25394(context, mouseX, mouseY, delta);

        int centerX = this.field_22789 / 2;
        context.method_27534(this.field_22793,
            class_2561.method_43471("aibuilder.add.title").method_27695(class_124.field_1065, class_124.field_1067),
            centerX, 12, 0xFFFFFF);

        // Step indicator
        if (selectedProvider == null) {
            // The step hint appears only until a provider has been chosen.
            context.method_27534(this.field_22793,
                class_2561.method_43471("aibuilder.add.step1").method_27692(class_124.field_1075),
                centerX, 25, 0xFFFFFF);
        }

        // Status message
        if (!statusMessage.getString().isEmpty()) {
            // Drawn 20 above the bottom edge, with statusFormat applied for this draw.
            context.method_27534(this.field_22793,
                statusMessage.method_27661().method_27692(statusFormat),
                centerX, this.field_22790 - 20, 0xFFFFFF);
        }
    }

    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    /**
     * Results are at most max characters long: with max 30, a 31-character string becomes its
     * first 27 characters plus three dots. max must be at least 3 for substring to succeed on long
     * input.
     */
    private static String truncate(String s, int max) {
        return s.length() > max ? s.substring(0, max - 3) + "..." : s;
    }
}
