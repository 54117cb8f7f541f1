package cn.renbevo.aibuilder.client.config;

/**
 * AI providers. All of them speak the OpenAI chat-completions API.
 */
public enum ProviderType {
    OPENAI("OpenAI", "https://api.openai.com/v1", false),
    DEEPSEEK("DeepSeek", "https://api.deepseek.com/v1", false),
    GEMINI("Gemini", "https://generativelanguage.googleapis.com/v1beta/openai", false),
    OPENROUTER("OpenRouter", "https://openrouter.ai/api/v1", false),
    SILICONFLOW("SiliconFlow", "https://api.siliconflow.cn/v1", false),
    OLLAMA("Ollama", "http://localhost:11434/v1", true),
    CUSTOM("OpenAI compatible", "", true);

    private final String displayName;
    /**
     * Used when the stored URL is blank. Custom has none, so it needs a URL.
     */
    private final String defaultBaseUrl;
    private final boolean needsCustomUrl;

    ProviderType(String displayName, String defaultBaseUrl, boolean needsCustomUrl) {
        this.displayName = displayName;
        this.defaultBaseUrl = defaultBaseUrl;
        this.needsCustomUrl = needsCustomUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDefaultBaseUrl() {
        return defaultBaseUrl;
    }

    public boolean needsCustomUrl() {
        return needsCustomUrl;
    }
}
