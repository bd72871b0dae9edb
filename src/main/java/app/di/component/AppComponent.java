/*
 * Builds the dependency graph for a session by creating one provider per dependency in the
 * constructor and keeping each one in a public final field. Most factories are wrapped in
 * CachingProvider, while some are stored bare. SetBuilder gathers listener providers from the
 * service graph and from providers built here into set providers, and those sets feed dispatcher
 * factories. Data comes in from the session module, the category module and the app and service
 * graphs, and leaves through four entry points. buildSession assembles a SessionHandle, and
 * getRiskConfig, getSettings and getCategories each return the value of one provider. Every
 * provider is built from fields assigned before it, so the constructor's statements follow
 * dependency order.
 */
package app.di.component;

import android.content.Context;
import android.view.View;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;

import collect.SetBuilder;
import dispatch.ClickDispatcherFactory;
import events.AppEventListener;
import exec.ExecutorDefaults;
import loader.Preloader;
import media.video.PlaybackListener;
import support.AccessGate;
import support.StaticProviders;

/**
 * Wires the providers used to build a session.
 */
public final class AppComponent extends BaseComponent {

    /**
     * State holder created once by the constructor and passed only to ResourceLoaderFactory, so
     * every resource loader that provider produces is handed this same instance.
     */
    public final StateHolder holder;

    /**
     * Gate constructed with the argument 1 and passed, with the app context and the resource
     * loader provider, to the MultiFactory behind preloaderSource.
     */
    public final AccessGate lock;

    /**
     * The app graph.
     */
    public final AppGraph app;

    /**
     * The services.
     */
    public final ServiceGraph services;

    /**
     * Tracker created by the constructor and given to the settings listener, switching visibility
     * listener and app event listener factories, so all three receive the same instance.
     */
    public final LifecycleTracker lifecycle;

    /**
     * The session module.
     */
    public final SessionModule module;

    /**
     * The category module.
     */
    public final CategoryModule categoryModule;

    /**
     * Only its mode field is read, once per buildSession call, and that int is passed unchanged
     * into the SessionHandle.
     */
    public final ContextHolder contextHolder;

    /**
     * Stored without a CachingProvider wrapper, so each get reaches SessionInfoFactory directly.
     * Storage, risk parameters, device state, connection, tracker, reporter, metric tracker,
     * category monitor, response, content tracker, layout visibility, ready dispatcher and
     * resource loader factories all take this provider.
     */
    public final ValueProvider<SessionInfo> sessionSource;

    /**
     * Raw-typed provider built from the app context, session info and app config. Both
     * SettingsListenerFactory and the first SwitchingListenerFactory read it.
     */
    public final ValueProvider storage;

    public final ValueProvider<ListenerEntry<SettingsListener>> settingsSource;

    /**
     * Built from the app's tick provider and shared by the risk provider and score factories.
     */
    public final ValueProvider<SessionConfig> sessionConfigSource;

    /**
     * Built by DerivedFactory from session info with the trailing argument 0. The same class with
     * argument 1 builds categorySource from the policy set. Risk parameters, policy, score
     * category and ready listener factories all read this JSON value.
     */
    public final ValueProvider<JSONObject> cacheSource;

    public final ValueProvider<RiskParameters> riskConfigSource;

    public final ValueProvider<RiskEvaluator> riskSource;

    public final ValueProvider<RiskProvider> riskProviderSource;

    public final ValueProvider<ScoreCalculator> scoreSource;

    /**
     * Collection provider built from score, callback executor and cache. It is only one of the
     * three collection inputs that make up policySetSource.
     */
    public final ValueProvider<Set<ListenerEntry<SettingsListener>>> policySource;

    /**
     * Set assembled from settingsSource plus the service graph's two settings listener collections
     * and policySource. Changing its inputs changes categorySource and, through it, the signal
     * listeners.
     */
    public final ValueProvider<Set<ListenerEntry<SettingsListener>>> policySetSource;

    /**
     * Derived from policySetSource, so producing the category state depends on every settings
     * listener source in that set. buildSession and SignalListenerFactory both read it.
     */
    public final ValueProvider<CategoryState> categorySource;

    /**
     * Taken from StaticProviders and wrapped here. The click, category, metric, load, revenue, app
     * event and error listener factories and buildSession all share this one provider.
     */
    public final ValueProvider<EventHub> eventHubSource;

    public final ValueProvider<ListenerEntry<ClickListener>> clickSource;

    public final ValueProvider<Device> deviceSource;

    public final ValueProvider<DeviceInfo> deviceInfoSource;

    public final ValueProvider<DeviceState> deviceStateSource;

    /**
     * Bare ViewFactory over the category module with argument 1. ConnectionFactory is its only
     * reader here.
     */
    public final ValueProvider<View> viewSource;

    /**
     * Built from twelve dependencies. Five listener kinds take their entries from this one
     * provider: click, category, load, visibility and error.
     */
    public final ValueProvider<ServerConnection> connectionSource;

    public final ValueProvider<ListenerEntry<ClickListener>> connectionClickSource;

    /**
     * Paired with reporterSource and the callback executor to build four entries: tracker
     * category, tracker load, tracker dismiss and timeout.
     */
    public final ValueProvider<EventTracker> trackerSource;

    public final ValueProvider<Reporter> reporterSource;

    public final ValueProvider<ListenerEntry<CategoryListener>> trackerCategorySource;

    public final ValueProvider<ListenerEntry<CategoryListener>> categoryListenerSource;

    public final ValueProvider<ListenerEntry<MetricListener>> metricListenerSource;

    public final ValueProvider<Set<ListenerEntry<MetricListener>>> metricListenersSource;

    public final ValueProvider<MetricTracker> metricTrackerSource;

    public final ValueProvider<ListenerEntry<CategoryListener>> metricCategorySource;

    public final ValueProvider<ListenerEntry<CategoryListener>> connectionCategorySource;

    public final ValueProvider<Set<ListenerEntry<CategoryListener>>> scoreCategoriesSource;

    /**
     * Built by a SetBuilder from two single service providers, two service collections, four
     * single providers made here and the score category collection. CategoryListFactory is its
     * only consumer.
     */
    public final ValueProvider<Set<ListenerEntry<CategoryListener>>> categoryListenersSource;

    /**
     * Returned by getCategories and also fed to the category monitor. Both therefore see the list
     * built from categoryListenersSource.
     */
    public final ValueProvider<CategoryList> categoryListSource;

    /**
     * The click, dismiss and error set factories all take this monitor provider. Each of those
     * sets joins its builder as a collection, not a single entry.
     */
    public final ValueProvider<CategoryMonitor> categoryMonitorSource;

    public final ValueProvider<Set<ListenerEntry<ClickListener>>> monitorClicksSource;

    public final ValueProvider<ViewMetrics> viewMetricsSource;

    public final ValueProvider<View> secondaryViewSource;

    public final ValueProvider<ViewTracker> viewTrackerSource;

    public final ValueProvider<ListenerEntry<ClickListener>> viewTrackerClickSource;

    public final ValueProvider<Set<ListenerEntry<ClickListener>>> clickListenersSource;

    /**
     * Feeds ClickHandlerFactory and RiskConfigFactory. Any change to the click listener set
     * reaches both the click handler and the risk configuration.
     */
    public final ValueProvider<ClickDispatcher> clickDispatcherSource;

    public final ValueProvider<ListenerEntry<LoadListener>> trackerLoadSource;

    public final ValueProvider<ListenerEntry<LoadListener>> loadListenerSource;

    public final ValueProvider<ListenerEntry<LoadListener>> connectionLoadSource;

    public final ValueProvider<Set<ListenerEntry<LoadListener>>> loadListenersSource;

    public final ValueProvider<LoadDispatcher> loadDispatcherSource;

    public final ValueProvider<ResponseListener> responseSource;

    public final ValueProvider<ListenerEntry<ResponseListener>> responseListenerSource;

    public final ValueProvider<Set<ListenerEntry<ResponseListener>>> responseListenersSource;

    public final ValueProvider<ResponseDispatcher> responseDispatcherSource;

    public final ValueProvider<ListenerEntry<RevenueListener>> revenueListenerSource;

    public final ValueProvider<Set<ListenerEntry<RevenueListener>>> revenueListenersSource;

    public final ValueProvider<RevenueDispatcher> revenueDispatcherSource;

    public final ValueProvider<ListenerEntry<VisibilityListener>> visibilityListenerSource;

    public final ValueProvider<ListenerEntry<VisibilityListener>> connectionVisibilitySource;

    public final ValueProvider<ContentView> contentViewSource;

    public final ValueProvider<ContentTracker> contentTrackerSource;

    public final ValueProvider<ListenerEntry<VisibilityListener>> contentVisibilitySource;

    public final ValueProvider<ListenerEntry<VisibilityListener>> layoutVisibilitySource;

    public final ValueProvider<Set<ListenerEntry<VisibilityListener>>> visibilityListenersSource;

    /**
     * Read on every buildSession call and placed into the SessionContext.
     */
    public final ValueProvider<VisibilityDispatcher> visibilityDispatcherSource;

    public final ValueProvider<ClickHandler> clickHandlerSource;

    public final ValueProvider<ListenerEntry<AppEventListener>> appEventListenerSource;

    public final ValueProvider<ListenerEntry<AppEventListener>> busAppEventSource;

    public final ValueProvider<ListenerEntry<AppEventListener>> contentAppEventSource;

    public final ValueProvider<Set<ListenerEntry<AppEventListener>>> appEventListenersSource;

    /**
     * Shared by RiskConfigFactory and AppSettingsFactory.
     */
    public final ValueProvider<AppEventDispatcher> appEventDispatcherSource;

    public final ValueProvider<Set<ListenerEntry<PlaybackListener>>> playbackListenersSource;

    public final ValueProvider<PlaybackDispatcher> playbackDispatcherSource;

    public final ValueProvider<ListenerEntry<DismissListener>> trackerDismissSource;

    public final ValueProvider<Set<ListenerEntry<DismissListener>>> monitorDismissesSource;

    public final ValueProvider<Set<ListenerEntry<DismissListener>>> dismissListenersSource;

    public final ValueProvider<DismissDispatcher> dismissDispatcherSource;

    public final ValueProvider<ListenerEntry<ErrorListener>> errorListenerSource;

    public final ValueProvider<ListenerEntry<ErrorListener>> connectionErrorSource;

    public final ValueProvider<Set<ListenerEntry<ErrorListener>>> monitorErrorsSource;

    public final ValueProvider<Set<ListenerEntry<ErrorListener>>> errorListenersSource;

    /**
     * Stored bare, so each get goes through ErrorDispatcherFactory. ErrorMonitorFactory is its
     * only reader here.
     */
    public final ValueProvider<ErrorDispatcher> errorDispatcherSource;

    public final ValueProvider<ListenerEntry<TimeoutListener>> timeoutListenerSource;

    public final ValueProvider<Set<ListenerEntry<TimeoutListener>>> timeoutListenersSource;

    /**
     * Read at the end of each buildSession call and passed into the SessionHandle.
     */
    public final ValueProvider<ErrorMonitor> errorMonitorSource;

    public final ValueProvider<Set<ListenerEntry<ReadyListener>>> readyListenersSource;

    public final ValueProvider<Set<ListenerEntry<ReadyListener>>> allReadyListenersSource;

    public final ValueProvider<ReadyDispatcher> readyDispatcherSource;

    public final ValueProvider<ResourceLoader> resourceLoaderSource;

    public final ValueProvider<Preloader> preloaderSource;

    public final ValueProvider<ListenerEntry<PaidListener>> paidListenerSource;

    public final ValueProvider<Set<ListenerEntry<PaidListener>>> paidListenersSource;

    public final ValueProvider<PaidDispatcher> paidDispatcherSource;

    /**
     * Returned by getRiskConfig. Its factory takes seventeen dependencies, so it is among the last
     * providers built.
     */
    public final ValueProvider<RiskConfig> assembledRiskConfigSource;

    public final ValueProvider<SignalListener> signalListenerSource;

    public final ValueProvider<Set<ListenerEntry<SignalListener>>> signalListenerEntriesSource;

    public final ValueProvider<Set<ListenerEntry<SignalListener>>> signalListenersSource;

    public final ValueProvider<SignalDispatcher> signalDispatcherSource;

    /**
     * Returned by getSettings. It is assigned last because it needs both the app event and the
     * signal dispatchers.
     */
    public final ValueProvider<AppSettings> appSettingsSource;

    /**
     * Creates the component.
     */
    public AppComponent(AppGraph app, ServiceGraph services, SessionModule module, CategoryModule categoryModule, ContextHolder contextHolder) {
        // The caller supplies the module, graphs and context holder; the lifecycle tracker, access
        // gate and state holder are created here. Each factory below is given fields assigned
        // above it, so moving a statement ahead of what it reads would either fail to compile or
        // hand the factory a null reference.
        this.app = app;
        this.services = services;
        lifecycle = new LifecycleTracker();
        this.module = module;
        this.categoryModule = categoryModule;
        this.contextHolder = contextHolder;
        lock = new AccessGate(1);
        holder = new StateHolder();
        // Session info stays unwrapped, unlike storage built next from the same session provider.
        sessionSource = new SessionInfoFactory(module);
        // Scoped bindings are wrapped once in a caching provider.
        ValueProvider storageFactory = new StorageFactory(services.appContext, sessionSource, app.appConfig);
        Object uninitialized = CachingProvider.UNINITIALIZED;
        // A factory that already is a CachingProvider is kept as is, and anything else gets one
        // wrapper. Every wrapped binding below repeats this wrap-or-keep test.
        storage = !(storageFactory instanceof CachingProvider) ? new CachingProvider<>(storageFactory) : storageFactory;
        ValueProvider settingsFactory = new SettingsListenerFactory(lifecycle, storage);
        settingsSource = !(settingsFactory instanceof CachingProvider) ? new CachingProvider<>(settingsFactory) : settingsFactory;
        SessionConfigFactory sessionConfigFactory = new SessionConfigFactory(app.tickProvider);
        // Casting to Object lets the instanceof test compile when the factory's static type may be
        // unrelated to CachingProvider. The result matches the negated form used for storage.
        sessionConfigSource = (Object) sessionConfigFactory instanceof CachingProvider ? sessionConfigFactory : new CachingProvider<>(sessionConfigFactory);
        ValueProvider cacheFactory = new DerivedFactory(sessionSource, 0);
        cacheSource = !(cacheFactory instanceof CachingProvider) ? new CachingProvider<>(cacheFactory) : cacheFactory;
        ValueProvider riskParametersFactory = new RiskParametersFactory(sessionSource, app.versionInfo, cacheSource, RiskDefaults.parser);
        riskConfigSource = !(riskParametersFactory instanceof CachingProvider) ? new CachingProvider<>(riskParametersFactory) : riskParametersFactory;
        // ContextualFactory here takes the service context, risk parameters and 0. At the response
        // listener it takes the response provider, callback executor and 1.
        ContextualFactory riskFactory = new ContextualFactory(services.context, riskConfigSource, 0);
        riskSource = (Object) riskFactory instanceof CachingProvider ? riskFactory : new CachingProvider<>(riskFactory);
        // Combines risk parameters, session config and ScoreDefaults.formula. CompositeFactory
        // appears again with argument 1 and three different inputs for the ready dispatcher.
        CompositeFactory riskProviderFactory = new CompositeFactory(riskConfigSource, sessionConfigSource, ScoreDefaults.formula, 0);
        riskProviderSource = (Object) riskProviderFactory instanceof CachingProvider ? riskProviderFactory : new CachingProvider<>(riskProviderFactory);
        // Takes session config, both risk providers, the app executor and clock. The resulting
        // scoreSource then feeds policy, score categories, ready listeners and the risk config.
        ValueProvider scoreFactory = new ScoreFactory(sessionConfigSource, riskSource, app.executor, riskProviderSource, app.clockSource, 0);
        scoreSource = !(scoreFactory instanceof CachingProvider) ? new CachingProvider<>(scoreFactory) : scoreFactory;
        // Read once from ExecutorDefaults and passed to many listener factories below. They all
        // receive this same executor object, while other factories take app.executor instead.
        CallbackExecutor callbackExecutor = ExecutorDefaults.callbacks;
        ValueProvider policyFactory = new MultiFactory(scoreSource, callbackExecutor, cacheSource, 0);
        policySource = !(policyFactory instanceof CachingProvider) ? new CachingProvider<>(policyFactory) : policyFactory;
        int sizeHint = SetFactory.sizeHint;
        // Set builders take the count of single providers, then of collection providers.
        SetBuilder policyBuilder = new SetBuilder(1, 3);
        // Besides addCollectionProvider, the next two inputs are appended straight to the
        // builder's public providers and collectionProviders lists through a raw List cast. Both
        // paths count toward the sizes in the constructor, so here settingsSource is the one
        // single provider and three collections are listed.
        policyBuilder.addCollectionProvider(this.services.settingsListeners);
        policyBuilder.addCollectionProvider(this.services.extraSettingsListeners);
        ((List) policyBuilder.providers).add(settingsSource);
        ((List) policyBuilder.collectionProviders).add(policySource);
        // The built set provider combines every entry from the single and collection providers
        // above. categorySource is derived from it next.
        policySetSource = policyBuilder.build();
        ValueProvider categoryFactory = new DerivedFactory(policySetSource, 1);
        categorySource = !(categoryFactory instanceof CachingProvider) ? new CachingProvider<>(categoryFactory) : categoryFactory;
        ValueProvider eventHubFactory = StaticProviders.eventHub;
        eventHubSource = !(eventHubFactory instanceof CachingProvider) ? new CachingProvider<>(eventHubFactory) : eventHubFactory;
        // Click listener entry built from the event hub and app executor with argument 0, then
        // wrapped.
        ValueProvider clickFactory = new ClickListenerFactory(eventHubSource, this.app.executor, 0);
        clickSource = !(clickFactory instanceof CachingProvider) ? new CachingProvider<>(clickFactory) : clickFactory;
        // Device and device info come from bare factories over the session module.
        // DeviceInfoFactory's provider is captured by DeviceStateFactory on the next line.
        deviceSource = new DeviceFactory(module);
        deviceInfoSource = new DeviceInfoFactory(module);
        // Device state uses the request pipeline, cache store, session info and device info, with
        // argument 2, and is wrapped before ConnectionFactory uses it.
        ValueProvider deviceStateFactory = new DeviceStateFactory(this.app.requestPipeline, this.app.cacheStore, sessionSource, deviceInfoSource, 2);
        deviceStateSource = !(deviceStateFactory instanceof CachingProvider) ? new CachingProvider<>(deviceStateFactory) : deviceStateFactory;
        viewSource = new ViewFactory(categoryModule, 1);
        ValueProvider connectionFactory = new ConnectionFactory(this.services.context, callbackExecutor, this.app.executor, this.app.scheduler, deviceSource, sessionSource, this.services.signalStore, deviceStateSource, viewSource, this.app.prefsStore, this.services.eventStore, this.app.counter);
        connectionSource = !(connectionFactory instanceof CachingProvider) ? new CachingProvider<>(connectionFactory) : connectionFactory;
        // Click entry derived from the connection is stored bare with argument 1, and is later
        // added to clickBuilder as a single provider.
        connectionClickSource = new ConnectionClickFactory(connectionSource, callbackExecutor, 1);
        ValueProvider trackerFactory = new TrackerFactory(this.services.context, this.app.identityStore, this.app.trackingStore, deviceSource, sessionSource, this.app.requestPipeline);
        trackerSource = !(trackerFactory instanceof CachingProvider) ? new CachingProvider<>(trackerFactory) : trackerFactory;
        ValueProvider reporterFactory = new ReporterFactory(this.services.context, this.app.identityStore, deviceSource, sessionSource, this.app.requestPipeline, this.app.networkMonitor, this.services.appName);
        reporterSource = !(reporterFactory instanceof CachingProvider) ? new CachingProvider<>(reporterFactory) : reporterFactory;
        // Tracker category entry combining tracker, callback executor and reporter. The same three
        // inputs later build the load, dismiss and timeout entries.
        ValueProvider trackerCategoryFactory = new TrackerCategoryFactory(trackerSource, callbackExecutor, reporterSource);
        trackerCategorySource = !(trackerCategoryFactory instanceof CachingProvider) ? new CachingProvider<>(trackerCategoryFactory) : trackerCategoryFactory;
        ValueProvider categoryListenerFactory = new CategoryListenerFactory(eventHubSource, this.app.executor, 0);
        categoryListenerSource = !(categoryListenerFactory instanceof CachingProvider) ? new CachingProvider<>(categoryListenerFactory) : categoryListenerFactory;
        ValueProvider metricListenerFactory = new ListenerBindingFactory(eventHubSource, this.app.executor, 0);
        metricListenerSource = !(metricListenerFactory instanceof CachingProvider) ? new CachingProvider<>(metricListenerFactory) : metricListenerFactory;
        // For example, SetBuilder(1, 1) here matches one single provider, metricListenerSource,
        // and one collection, services.metricListeners.
        SetBuilder metricBuilder = new SetBuilder(1, 1);
        metricBuilder.addCollectionProvider(this.services.metricListeners);
        ((List) metricBuilder.providers).add(metricListenerSource);
        metricListenersSource = metricBuilder.build();
        // The metric tracker reads the metric listener set built just above, so that set must
        // exist first.
        ValueProvider metricTrackerFactory = new MetricTrackerFactory(metricListenersSource, sessionSource, 0);
        metricTrackerSource = !(metricTrackerFactory instanceof CachingProvider) ? new CachingProvider<>(metricTrackerFactory) : metricTrackerFactory;
        // The metric and connection category entries are stored bare. Both join categoryBuilder as
        // single providers.
        metricCategorySource = new MetricCategoryFactory(metricTrackerSource, callbackExecutor, 0);
        connectionCategorySource = new ConnectionCategoryFactory(connectionSource, callbackExecutor, 0);
        ValueProvider scoreCategoriesFactory = new ScoreCategoryFactory(scoreSource, callbackExecutor, cacheSource, 0);
        scoreCategoriesSource = !(scoreCategoriesFactory instanceof CachingProvider) ? new CachingProvider<>(scoreCategoriesFactory) : scoreCategoriesFactory;
        // Worked count: there are six single providers (two service listeners plus tracker,
        // category listener, metric and connection entries). There are three collections (two
        // service collections plus scoreCategoriesSource), giving SetBuilder(6, 3).
        SetBuilder categoryBuilder = new SetBuilder(6, 3);
        categoryBuilder.addProvider(this.services.categoryListener);
        categoryBuilder.addProvider(this.services.secondCategoryListener);
        categoryBuilder.addCollectionProvider(this.services.categoryListeners);
        categoryBuilder.addCollectionProvider(this.services.extraCategoryListeners);
        ((List) categoryBuilder.providers).add(trackerCategorySource);
        ((List) categoryBuilder.providers).add(categoryListenerSource);
        ((List) categoryBuilder.providers).add(metricCategorySource);
        ((List) categoryBuilder.providers).add(connectionCategorySource);
        ((List) categoryBuilder.collectionProviders).add(scoreCategoriesSource);
        categoryListenersSource = categoryBuilder.build();
        CategoryListFactory categoryListFactory = new CategoryListFactory(categoryListenersSource, 0);
        categoryListSource = (Object) categoryListFactory instanceof CachingProvider ? categoryListFactory : new CachingProvider<>(categoryListFactory);
        // Monitor built from the category list, session info, scheduler and callback executor. The
        // click, dismiss and error sets take their monitor entries from it.
        ValueProvider categoryMonitorFactory = new CategoryMonitorFactory(categoryListSource, sessionSource, this.app.scheduler, callbackExecutor, 0);
        categoryMonitorSource = !(categoryMonitorFactory instanceof CachingProvider) ? new CachingProvider<>(categoryMonitorFactory) : categoryMonitorFactory;
        // Monitor click entries are stored bare and join clickBuilder as a collection provider.
        this.monitorClicksSource = new MonitorClickFactory(categoryModule, categoryMonitorSource);
        this.viewMetricsSource = new ViewMetricsFactory(categoryModule, this.services.context, this.services.layoutSpec);
        secondaryViewSource = new SecondaryViewFactory(categoryModule);
        // One worker executor is read here and passed to both ViewTrackerFactory and
        // ContentTrackerFactory.
        WorkerExecutor workerExecutor = androidx.savedstate.a_2.y;
        ValueProvider viewTrackerFactory = new ViewTrackerFactory(this.viewMetricsSource, this.services.context, this.app.imageFetcher, secondaryViewSource, workerExecutor);
        viewTrackerSource = !(viewTrackerFactory instanceof CachingProvider) ? new CachingProvider<>(viewTrackerFactory) : viewTrackerFactory;
        viewTrackerClickSource = new ViewTrackerClickFactory(categoryModule, viewTrackerSource, callbackExecutor, 0);
        // Worked count: four single providers are clickListener, clickSource,
        // connectionClickSource and viewTrackerClickSource. Three collections are the two service
        // click collections and monitorClicksSource.
        SetBuilder clickBuilder = new SetBuilder(4, 3);
        clickBuilder.addProvider(this.services.clickListener);
        clickBuilder.addCollectionProvider(this.services.clickListeners);
        clickBuilder.addCollectionProvider(this.services.extraClickListeners);
        clickBuilder.addProvider(clickSource);
        clickBuilder.addProvider(connectionClickSource);
        ((List) clickBuilder.collectionProviders).add(this.monitorClicksSource);
        ((List) clickBuilder.providers).add(viewTrackerClickSource);
        clickListenersSource = clickBuilder.build();
        // The click dispatcher reads the finished click set with argument 2. Its wrapper is shared
        // by the click handler and the risk config.
        ValueProvider clickDispatcherFactory = new ClickDispatcherFactory(clickListenersSource, 2);
        this.clickDispatcherSource = !(clickDispatcherFactory instanceof CachingProvider) ? new CachingProvider<>(clickDispatcherFactory) : clickDispatcherFactory;
        ValueProvider trackerLoadFactory = new TrackerLoadFactory(trackerSource, callbackExecutor, reporterSource);
        this.trackerLoadSource = !(trackerLoadFactory instanceof CachingProvider) ? new CachingProvider<>(trackerLoadFactory) : trackerLoadFactory;
        ValueProvider loadListenerFactory = new LoadListenerFactory(eventHubSource, this.app.executor);
        this.loadListenerSource = !(loadListenerFactory instanceof CachingProvider) ? new CachingProvider<>(loadListenerFactory) : loadListenerFactory;
        connectionLoadSource = new ConnectionLoadFactory(connectionSource, callbackExecutor, 0);
        // Five single providers are two service load listeners plus the tracker, event hub and
        // connection load entries. Two collections are the service load lists.
        SetBuilder loadBuilder = new SetBuilder(5, 2);
        loadBuilder.addProvider(this.services.loadListener);
        loadBuilder.addProvider(this.services.secondLoadListener);
        loadBuilder.addCollectionProvider(this.services.loadListeners);
        loadBuilder.addCollectionProvider(this.services.extraLoadListeners);
        ((List) loadBuilder.providers).add(this.trackerLoadSource);
        ((List) loadBuilder.providers).add(this.loadListenerSource);
        ((List) loadBuilder.providers).add(connectionLoadSource);
        loadListenersSource = loadBuilder.build();
        // The load dispatcher is built from the complete load set and later passed to
        // RiskConfigFactory.
        ValueProvider loadDispatcherFactory = new LoadDispatcherFactory(loadListenersSource);
        loadDispatcherSource = !(loadDispatcherFactory instanceof CachingProvider) ? new CachingProvider<>(loadDispatcherFactory) : loadDispatcherFactory;
        // The response object comes from session info and the cache store with argument 0. The
        // next line wraps it into a listener entry that is stored bare.
        ValueProvider responseFactory = new ResponseFactory(sessionSource, this.app.cacheStore, 0);
        responseSource = !(responseFactory instanceof CachingProvider) ? new CachingProvider<>(responseFactory) : responseFactory;
        responseListenerSource = new ContextualFactory(responseSource, callbackExecutor, 1);
        // Worked count: SetBuilder(1, 1) holds responseListenerSource as its single provider and
        // services.responseListeners as its collection.
        SetBuilder responseBuilder = new SetBuilder(1, 1);
        responseBuilder.addCollectionProvider(this.services.responseListeners);
        ((List) responseBuilder.providers).add(responseListenerSource);
        responseListenersSource = responseBuilder.build();
        ValueProvider responseDispatcherFactory = new ResponseDispatcherFactory(responseListenersSource, 1);
        responseDispatcherSource = !(responseDispatcherFactory instanceof CachingProvider) ? new CachingProvider<>(responseDispatcherFactory) : responseDispatcherFactory;
        ValueProvider revenueListenerFactory = new RevenueListenerFactory(eventHubSource, this.app.executor, 0);
        revenueListenerSource = !(revenueListenerFactory instanceof CachingProvider) ? new CachingProvider<>(revenueListenerFactory) : revenueListenerFactory;
        // Worked count: SetBuilder(1, 1) holds the event hub revenue entry and
        // services.revenueListeners. The resulting dispatcher goes to RiskConfigFactory.
        SetBuilder revenueBuilder = new SetBuilder(1, 1);
        revenueBuilder.addCollectionProvider(this.services.revenueListeners);
        ((List) revenueBuilder.providers).add(revenueListenerSource);
        revenueListenersSource = revenueBuilder.build();
        ValueProvider revenueDispatcherFactory = new RevenueDispatcherFactory(revenueListenersSource);
        revenueDispatcherSource = !(revenueDispatcherFactory instanceof CachingProvider) ? new CachingProvider<>(revenueDispatcherFactory) : revenueDispatcherFactory;
        // SwitchingListenerFactory here takes the lifecycle tracker, storage and 0. The paid
        // listener later reuses the class with the category module, app executor and 1.
        SwitchingListenerFactory visibilityListenerFactory = new SwitchingListenerFactory(this.lifecycle, storage, 0);
        visibilityListenerSource = (Object) visibilityListenerFactory instanceof CachingProvider ? visibilityListenerFactory : new CachingProvider<>(visibilityListenerFactory);
        connectionVisibilitySource = new ConnectionVisibilityFactory(connectionSource, callbackExecutor);
        contentViewSource = new ContentViewFactory(categoryModule);
        ContentTrackerFactory contentTrackerFactory = new ContentTrackerFactory(this.services.context, contentViewSource, sessionSource, this.app.versionInfo, workerExecutor);
        contentTrackerSource = (Object) contentTrackerFactory instanceof CachingProvider ? contentTrackerFactory : new CachingProvider<>(contentTrackerFactory);
        // ListenerBindingFactory appears here with the category module and content tracker. The
        // metric entry above used it with the event hub, executor and 0.
        contentVisibilitySource = new ListenerBindingFactory(categoryModule, contentTrackerSource);
        layoutVisibilitySource = new ContentVisibilityFactory(categoryModule, this.services.appContext, this.app.versionInfo, sessionSource, this.services.layoutSpec);
        // Worked count: eight single providers are four service listeners, including
        // fourthVisibilityListener added after the collections, plus four entries built here.
        // Three collections are the service visibility lists.
        SetBuilder visibilityBuilder = new SetBuilder(8, 3);
        visibilityBuilder.addProvider(this.services.visibilityListener);
        visibilityBuilder.addProvider(this.services.secondVisibilityListener);
        visibilityBuilder.addProvider(this.services.thirdVisibilityListener);
        visibilityBuilder.addCollectionProvider(this.services.visibilityListeners);
        visibilityBuilder.addCollectionProvider(this.services.extraVisibilityListeners);
        visibilityBuilder.addCollectionProvider(this.services.moreVisibilityListeners);
        visibilityBuilder.addProvider(this.services.fourthVisibilityListener);
        ((List) visibilityBuilder.providers).add(visibilityListenerSource);
        ((List) visibilityBuilder.providers).add(connectionVisibilitySource);
        ((List) visibilityBuilder.providers).add(contentVisibilitySource);
        ((List) visibilityBuilder.providers).add(layoutVisibilitySource);
        visibilityListenersSource = visibilityBuilder.build();
        // The visibility dispatcher is built from the full visibility set with argument 1 and read
        // by buildSession.
        ValueProvider visibilityDispatcherFactory = new VisibilityDispatcherFactory(visibilityListenersSource, 1);
        visibilityDispatcherSource = !(visibilityDispatcherFactory instanceof CachingProvider) ? new CachingProvider<>(visibilityDispatcherFactory) : visibilityDispatcherFactory;
        // The click handler is built from the click dispatcher. The app event listener factory
        // then pairs it with the lifecycle tracker.
        ValueProvider clickHandlerFactory = new ClickHandlerFactory(this.clickDispatcherSource);
        clickHandlerSource = !(clickHandlerFactory instanceof CachingProvider) ? new CachingProvider<>(clickHandlerFactory) : clickHandlerFactory;
        appEventListenerSource = new AppEventListenerFactory(this.lifecycle, clickHandlerSource, 1);
        ValueProvider busAppEventFactory = new BusAppEventFactory(eventHubSource, this.app.executor, 0);
        busAppEventSource = !(busAppEventFactory instanceof CachingProvider) ? new CachingProvider<>(busAppEventFactory) : busAppEventFactory;
        contentAppEventSource = new ContentAppEventFactory(categoryModule, contentTrackerSource);
        // Worked count: three single providers are the lifecycle, event hub and content app event
        // entries. The one collection is services.appEventListeners.
        SetBuilder appEventBuilder = new SetBuilder(3, 1);
        appEventBuilder.addCollectionProvider(this.services.appEventListeners);
        ((List) appEventBuilder.providers).add(appEventListenerSource);
        ((List) appEventBuilder.providers).add(busAppEventSource);
        ((List) appEventBuilder.providers).add(contentAppEventSource);
        appEventListenersSource = appEventBuilder.build();
        ValueProvider appEventDispatcherFactory = new AppEventDispatcherFactory(appEventListenersSource, 0);
        appEventDispatcherSource = !(appEventDispatcherFactory instanceof CachingProvider) ? new CachingProvider<>(appEventDispatcherFactory) : appEventDispatcherFactory;
        // SetBuilder(0, 1) has no single providers, so the playback set consists only of what
        // services.playbackListeners yields.
        SetBuilder playbackBuilder = new SetBuilder(0, 1);
        playbackBuilder.addCollectionProvider(this.services.playbackListeners);
        playbackListenersSource = playbackBuilder.build();
        ValueProvider playbackDispatcherFactory = new PlaybackDispatcherFactory(playbackListenersSource);
        playbackDispatcherSource = !(playbackDispatcherFactory instanceof CachingProvider) ? new CachingProvider<>(playbackDispatcherFactory) : playbackDispatcherFactory;
        ValueProvider trackerDismissFactory = new TrackerDismissFactory(trackerSource, callbackExecutor, reporterSource);
        trackerDismissSource = !(trackerDismissFactory instanceof CachingProvider) ? new CachingProvider<>(trackerDismissFactory) : trackerDismissFactory;
        // Monitor dismiss entries are stored bare with argument 2. They are the one collection in
        // dismissBuilder, beside the single tracker dismiss entry.
        monitorDismissesSource = new MonitorDismissFactory(categoryModule, categoryMonitorSource, 2);
        SetBuilder dismissBuilder = new SetBuilder(1, 1);
        ((List) dismissBuilder.providers).add(trackerDismissSource);
        ((List) dismissBuilder.collectionProviders).add(monitorDismissesSource);
        dismissListenersSource = dismissBuilder.build();
        ValueProvider dismissDispatcherFactory = new DismissDispatcherFactory(dismissListenersSource);
        dismissDispatcherSource = !(dismissDispatcherFactory instanceof CachingProvider) ? new CachingProvider<>(dismissDispatcherFactory) : dismissDispatcherFactory;
        ValueProvider errorListenerFactory = new ErrorListenerFactory(eventHubSource, this.app.executor, 0);
        errorListenerSource = !(errorListenerFactory instanceof CachingProvider) ? new CachingProvider<>(errorListenerFactory) : errorListenerFactory;
        connectionErrorSource = new ConnectionErrorFactory(connectionSource, callbackExecutor, 0);
        monitorErrorsSource = new MonitorErrorFactory(categoryModule, categoryMonitorSource);
        // Worked count: two single providers are the event hub and connection error entries. Two
        // collections are services.errorListeners and the monitor error entries.
        SetBuilder errorBuilder = new SetBuilder(2, 2);
        errorBuilder.addCollectionProvider(this.services.errorListeners);
        ((List) errorBuilder.providers).add(errorListenerSource);
        ((List) errorBuilder.providers).add(connectionErrorSource);
        ((List) errorBuilder.collectionProviders).add(monitorErrorsSource);
        errorListenersSource = errorBuilder.build();
        // The error dispatcher is stored bare. ErrorMonitorFactory below is its only reader, and
        // the error monitor itself is wrapped.
        errorDispatcherSource = new ErrorDispatcherFactory(errorListenersSource);
        ValueProvider timeoutListenerFactory = new TimeoutListenerFactory(trackerSource, callbackExecutor, reporterSource);
        timeoutListenerSource = !(timeoutListenerFactory instanceof CachingProvider) ? new CachingProvider<>(timeoutListenerFactory) : timeoutListenerFactory;
        // SetBuilder(1, 0) yields a set whose only source is the timeout listener entry appended
        // next.
        SetBuilder timeoutBuilder = new SetBuilder(1, 0);
        ((List) timeoutBuilder.providers).add(timeoutListenerSource);
        this.timeoutListenersSource = timeoutBuilder.build();
        // The error monitor is built from the error dispatcher, the timeout set, the callback
        // executor and the scheduler.
        ValueProvider errorMonitorFactory = new ErrorMonitorFactory(errorDispatcherSource, this.timeoutListenersSource, callbackExecutor, this.app.scheduler);
        errorMonitorSource = !(errorMonitorFactory instanceof CachingProvider) ? new CachingProvider<>(errorMonitorFactory) : errorMonitorFactory;
        ValueProvider readyListenerFactory = new ReadyListenerFactory(scoreSource, callbackExecutor, cacheSource);
        readyListenersSource = !(readyListenerFactory instanceof CachingProvider) ? new CachingProvider<>(readyListenerFactory) : readyListenerFactory;
        // Worked count: SetBuilder(0, 2) takes no single providers and two collections,
        // services.readyListeners and readyListenersSource.
        SetBuilder readyBuilder = new SetBuilder(0, 2);
        readyBuilder.addCollectionProvider(this.services.readyListeners);
        ((List) readyBuilder.collectionProviders).add(readyListenersSource);
        allReadyListenersSource = readyBuilder.build();
        CompositeFactory readyDispatcherFactory = new CompositeFactory(this.services.appContext, allReadyListenersSource, sessionSource, 1);
        readyDispatcherSource = (Object) readyDispatcherFactory instanceof CachingProvider ? readyDispatcherFactory : new CachingProvider<>(readyDispatcherFactory);
        // The resource loader receives the shared state holder, app context, version info, session
        // info and feature flags. Its wrapper is read by the preloader and by the risk config.
        ValueProvider resourceLoaderFactory = new ResourceLoaderFactory(holder, this.services.appContext, this.app.versionInfo, sessionSource, this.app.featureFlags);
        resourceLoaderSource = !(resourceLoaderFactory instanceof CachingProvider) ? new CachingProvider<>(resourceLoaderFactory) : resourceLoaderFactory;
        // MultiFactory here takes the access gate, app context and resource loader. Above, the
        // policy collection used it with score, callback executor, cache and 0.
        MultiFactory preloaderFactory = new MultiFactory(this.lock, this.services.appContext, resourceLoaderSource);
        preloaderSource = (Object) preloaderFactory instanceof CachingProvider ? preloaderFactory : new CachingProvider<>(preloaderFactory);
        this.paidListenerSource = new SwitchingListenerFactory(categoryModule, this.app.executor, 1);
        // Worked count: SetBuilder(1, 1) holds paidListenerSource and services.paidListeners.
        SetBuilder paidBuilder = new SetBuilder(1, 1);
        paidBuilder.addCollectionProvider(this.services.paidListeners);
        ((List) paidBuilder.providers).add(this.paidListenerSource);
        paidListenersSource = paidBuilder.build();
        // DispatcherFactory builds the paid dispatcher with argument 1. The signal dispatcher
        // below uses it with argument 2.
        DispatcherFactory paidDispatcherFactory = new DispatcherFactory(paidListenersSource, 1);
        paidDispatcherSource = (Object) paidDispatcherFactory instanceof CachingProvider ? paidDispatcherFactory : new CachingProvider<>(paidDispatcherFactory);
        // The risk config takes seventeen dependencies: the load, click, app event, ready, paid
        // and revenue dispatchers, plus score, preloader, resource loader, executor and several
        // stores. Every provider among them must already be assigned here.
        ValueProvider riskConfigFactory = new RiskConfigFactory(loadDispatcherSource, this.clickDispatcherSource, this.services.appEventStore, appEventDispatcherSource, this.services.dismissStore, this.app.executor, readyDispatcherSource, scoreSource, preloaderSource, resourceLoaderSource, this.app.prefsStore, paidDispatcherSource, this.app.requestPipeline, this.app.cacheStore, this.app.trackingStore, this.app.networkMonitor, revenueDispatcherSource);
        assembledRiskConfigSource = !(riskConfigFactory instanceof CachingProvider) ? new CachingProvider<>(riskConfigFactory) : riskConfigFactory;
        // Signal listener built from categorySource, which depends on the policy listener set.
        ValueProvider signalListenerFactory = new SignalListenerFactory(categorySource, 2);
        signalListenerSource = !(signalListenerFactory instanceof CachingProvider) ? new CachingProvider<>(signalListenerFactory) : signalListenerFactory;
        this.signalListenerEntriesSource = new SignalSetFactory(signalListenerSource, 1);
        // SetBuilder(0, 1) holds only signalListenerEntriesSource as a collection.
        SetBuilder signalBuilder = new SetBuilder(0, 1);
        ((List) signalBuilder.collectionProviders).add(this.signalListenerEntriesSource);
        this.signalListenersSource = signalBuilder.build();
        ValueProvider signalDispatcherFactory = new DispatcherFactory(this.signalListenersSource, 2);
        this.signalDispatcherSource = !(signalDispatcherFactory instanceof CachingProvider) ? new CachingProvider<>(signalDispatcherFactory) : signalDispatcherFactory;
        // App settings combine the app event and signal dispatchers with argument 1. This is the
        // constructor's final binding.
        ValueProvider appSettingsFactory = new AppSettingsFactory(appEventDispatcherSource, this.signalDispatcherSource, 1);
        appSettingsSource = !(appSettingsFactory instanceof CachingProvider) ? new CachingProvider<>(appSettingsFactory) : appSettingsFactory;
    }

    /**
     * Builds a new SessionHandle from a SessionContext, a TrackingContext and direct values. Those
     * values are the app context, content view, context mode, view linker and error monitor. The
     * session module's device (read twice), its session info (read twice) and its view linker are
     * each null-checked, and a null throws NullPointerException with the quoted message. Each call
     * creates a fresh metadata object, listener list, registry and both contexts. The category
     * state, visibility dispatcher, event hub and error monitor come from wrapped providers built
     * in the constructor.
     */
    @Override
    public final SessionHandle buildSession() {
        // The device is read straight from the module field, not through deviceSource.
        Device device = (Device) this.module.device;
        Objects.requireNonNull(device, "Cannot return null from a non-@Nullable @Provides method");
        SessionInfo sessionInfo = (SessionInfo) this.module.sessionInfo;
        Objects.requireNonNull(sessionInfo, "Cannot return null from a non-@Nullable @Provides method");
        CategoryState categoryState = categorySource.get();
        VisibilityDispatcher visibilityDispatcher = visibilityDispatcherSource.get();
        RequestConfig requestConfig = services.requestParams.requestConfig;
        // Session info is read again for the metadata and checked separately, while the session ID
        // next is passed without a null check.
        SessionInfo metadataSessionInfo = (SessionInfo) this.module.sessionInfo;
        Objects.requireNonNull(metadataSessionInfo, "Cannot return null from a non-@Nullable @Provides method");
        String sessionId = this.module.sessionId;
        ConsentState consentState = services.consentState.get();
        DeviceInfo deviceInfo = this.module.deviceInfo();
        SessionMetadata metadata = new SessionMetadata(metadataSessionInfo, sessionId, consentState, deviceInfo);
        EventHub eventHub = eventHubSource.get();
        int capacity = ListenerList.capacity;
        // The builder is created with 2 before the request listeners are added. The impression
        // recorder entry is appended after all of them.
        ListenerListBuilder listenersBuilder = new ListenerListBuilder<>(2);
        listenersBuilder.addAll(services.requestParams.listeners);
        ImpressionRecorder recorder = services.impressionRecorder.get();
        // The executor is checked before it is paired with the recorder, so a null default
        // executor fails here rather than inside the listener list.
        TaskExecutor executor = DefaultExecutors.executor;
        Objects.requireNonNull(executor, "Cannot return null from a non-@Nullable @Provides method");
        listenersBuilder.add(new ListenerEntry<>(recorder, executor));
        ListenerList listeners = listenersBuilder.build();
        ListenerRegistry registry = new ListenerRegistry(listeners);
        // The SessionContext bundles module values, provider results, request config, metadata,
        // event hub and the new registry.
        SessionContext sessionContext = new SessionContext(device, sessionInfo, categoryState, visibilityDispatcher, requestConfig, metadata, eventHub, registry);
        Context context = services.appContext.get();
        ContentView contentView = (ContentView) this.categoryModule.contentView;
        // The mode is copied as an int when this method runs.
        int mode = contextHolder.mode;
        TrackingStore trackingStore = app.trackingStore.get();
        // The device is read a third time and checked again, this time for the tracking context
        // with the tracking store and network monitor.
        Device trackingDevice = (Device) this.module.device;
        Objects.requireNonNull(trackingDevice, "Cannot return null from a non-@Nullable @Provides method");
        NetworkMonitor networkMonitor = app.networkMonitor.get();
        TrackingContext trackingContext = new TrackingContext(trackingStore, trackingDevice, networkMonitor);
        // The view linker comes from the category module and must be non-null.
        ViewLinker viewLinker = (ViewLinker) this.categoryModule.viewLinker;
        Objects.requireNonNull(viewLinker, "Cannot return null from a non-@Nullable @Provides method");
        ErrorMonitor errorMonitor = this.errorMonitorSource.get();
        return new SessionHandle(sessionContext, context, contentView, mode, trackingContext, viewLinker, errorMonitor);
    }

    /**
     * Returns the value of assembledRiskConfigSource, the provider whose seventeen inputs were
     * wired at the end of the constructor.
     */
    @Override
    public final RiskConfig getRiskConfig() {
        return assembledRiskConfigSource.get();
    }

    /**
     * Returns the value of appSettingsSource, which combines the app event and signal dispatchers.
     */
    @Override
    public final AppSettings getSettings() {
        return appSettingsSource.get();
    }

    /**
     * Returns the value of categoryListSource, built from the full category listener set; the
     * category monitor reads the same provider.
     */
    @Override
    public final CategoryList getCategories() {
        return categoryListSource.get();
    }
}
