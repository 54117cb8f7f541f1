package cn.renbevo.aibuilder.client.config;

/**
 * One configured model: a provider, its URL and key, and the model id.
 */
public class ModelConfig {
    private final String name;
    private final ProviderType providerType;
    /**
     * Blank for providers that use their default URL.
     */
    private final String baseUrl;
    private final String apiKey;
    private final String model;

    public ModelConfig(String name, ProviderType providerType, String baseUrl, String apiKey, String model) {
        this.name = name;
        this.providerType = providerType;
        this.baseUrl = baseUrl;
        this.apiKey = apiKey;
        this.model = model;
    }

    public String getName() {
        return name;
    }

    public ProviderType getProviderType() {
        return providerType;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getModel() {
        return model;
    }

    /**
     * Shown as the current model, for example "DeepSeek (deepseek-chat)".
     */
    @Override
    public String toString() {
        return name + " (" + model + ")";
    }
}
