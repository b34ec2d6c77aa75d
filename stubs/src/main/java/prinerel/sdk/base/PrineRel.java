// Stand-in for the PrineRel ad SDK's PrineRel (prinerel.sdk.base), the adapters' host, which is not published.
package prinerel.sdk.base;

/** The settings that the app gives the SDK and the adapters read. */
public final class PrineRel {
    private static final PrineRel instance = new PrineRel();

    private String userId;
    private int age;
    private int gender = -1;
    private Configuration configuration;

    /** The SDK's configuration; absent until the app sets one. */
    public static final class Configuration {
        private final boolean showPersonalizedAd;

        public Configuration(boolean showPersonalizedAd) {
            this.showPersonalizedAd = showPersonalizedAd;
        }

        public boolean showPersonalizedAd() {
            return showPersonalizedAd;
        }
    }

    private PrineRel() {
    }

    public static PrineRel getInstance() {
        return instance;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** 0 while unknown. */
    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /** 0 male, 1 female, -1 while unknown. */
    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }
}
