/*
 * Builds a per-session object graph and hands parts of it out on request. The constructor turns
 * the parent component's providers, the app module's providers, the session arguments and the
 * dispatcher holder into a chain of InstanceProvider fields, and each factory receives providers
 * created earlier in that chain. Most factories are wrapped in CachingProvider, while some are
 * stored as they are. Listener sets are assembled with ProviderSetBuilder from module
 * contributions plus locally built entries, and each set feeds an emitter factory. The constructor
 * calls get() on none of these providers; objects are produced only when createHost, the snapshot
 * methods or the accessors ask for them.
 */
package app.di.component;

import android.content.Context;
import android.view.View;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;

/**
 * Concrete HostComponent whose overrides all read from the provider fields assigned in the
 * constructor. Every field is public and final, so once construction returns the wiring cannot
 * change.
 */
public final class ComponentImpl extends HostComponent {
  /**
   * Source of the shared providers, such as executors, app info, resolver registry, event tracker
   * and telemetry, that this component reads both while wiring and later in createHost.
   */
  public final ParentComponent parentComponent;

  /**
   * Supplies the context providers, the listener contributions for every set built in the
   * constructor, and the appConfig, host listener and session stats providers that createHost
   * reads.
   */
  public final AppModule appModule;

  /**
   * Created fresh for each component and passed to the cache, token and media factories, so those
   * three share one tracker instance.
   */
  public final LifecycleTracker lifecycleRegistry;

  /**
   * Created here and passed only to PipelineFactory.
   */
  public final events.EventHub eventBus;

  /**
   * Session inputs: createHost reads permission and user straight from this object and null-checks
   * them, and the same object feeds UserFactory, PermissionFactory and PermissionCacheFactory.
   */
  public final SessionArgs sessionArgs;

  /**
   * Holds the clock, render options and job-listener lookup used by createHost. It is also passed
   * to the clock, view, listener, menu, toolbar, scroll, SSL worker, route, media handler, policy
   * holder, status holder and focus factories.
   */
  public final DispatcherHolder dispatcherHolder;

  /**
   * Passed only to the factory behind themeHolder.
   */
  public final core.LockManager lockManager;

  /**
   * Passed only to ThemeFactory.
   */
  public final RequestTracker requestTracker;

  /**
   * Stored without CachingProvider. Many factories read it, so it is assigned before any of them.
   */
  public final InstanceProvider<SessionUser> userProvider;

  /**
   * Declared as a raw InstanceProvider. The cache and token factories read it.
   */
  public final InstanceProvider sessionProvider;

  public final InstanceProvider<ListenerEntry<InterceptListener>> cacheProvider;

  public final InstanceProvider<AuthState> authProvider;

  /**
   * Yields a JSONObject built by JsonAndFilterFactory over userProvider. It is read by the config,
   * rules, rank, media-source and layout-holder factories.
   */
  public final InstanceProvider<JSONObject> timeProvider;

  public final InstanceProvider<Config> configProvider;

  public final InstanceProvider<Storage> storageProvider;

  public final InstanceProvider<NetworkState> networkProvider;

  public final InstanceProvider<SyncManager> syncProvider;

  /**
   * Yields a whole Set of interceptor entries, so it is added to the interceptor builder's
   * collection list rather than its single list.
   */
  public final InstanceProvider<Set<ListenerEntry<InterceptListener>>> rulesProvider;

  public final InstanceProvider<Clock> clockHolder;

  public final InstanceProvider<Scheduler> schedulerProvider;

  public final InstanceProvider<ListenerEntry<InterceptListener>> pipelineProvider;

  /**
   * Merges the two module interceptor collections, rulesProvider's collection, and the cache and
   * pipeline entries. It is the only input of filterProvider.
   */
  public final InstanceProvider<Set<ListenerEntry<InterceptListener>>> interceptors;

  public final InstanceProvider<FilterEmitter> filterProvider;

  /**
   * Feeds the retry, main, io, session-retry, header, media-worker and status factories, and is
   * also read directly in createHost.
   */
  public final InstanceProvider<ResultRegistry> resultProvider;

  public final InstanceProvider<ListenerEntry<ObserverListener>> retryProvider;

  public final InstanceProvider<Permission> permissionProvider;

  public final InstanceProvider<PermissionCache> permissionCache;

  public final InstanceProvider<Resolver> resolverProvider;

  public final InstanceProvider<View> viewProvider;

  /**
   * Five listener factories read this: event, image, session worker, token holder and status
   * worker.
   */
  public final InstanceProvider<Loader> loaderProvider;

  public final InstanceProvider<ListenerEntry<ObserverListener>> eventProvider;

  public final InstanceProvider<Channel> channelProvider;

  public final InstanceProvider<Database> databaseProvider;

  public final InstanceProvider<ListenerEntry<PageListener>> batchProvider;

  public final InstanceProvider<ListenerEntry<PageListener>> mainProvider;

  public final InstanceProvider<ListenerEntry<CacheSetListener>> ioProvider;

  public final InstanceProvider<Set<ListenerEntry<CacheSetListener>>> cacheSetProvider;

  public final InstanceProvider<CacheSetEmitter> setProvider;

  public final InstanceProvider<ListenerEntry<PageListener>> wrapperProvider;

  public final InstanceProvider<ListenerEntry<PageListener>> imageProvider;

  public final InstanceProvider<Set<ListenerEntry<PageListener>>> rankProvider;

  /**
   * The only input of ContentFactory, so every page listener must be registered here before
   * contentProvider is built.
   */
  public final InstanceProvider<Set<ListenerEntry<PageListener>>> pageTargets;

  public final InstanceProvider<ContentEmitter> contentProvider;

  /**
   * Read by the listener, policy holder and status holder factories, and by createHost when it
   * asks the dispatcher holder for job listeners.
   */
  public final InstanceProvider<JobRunner> jobProvider;

  public final InstanceProvider<Set<ListenerEntry<ObserverListener>>> listenerProvider;

  public final InstanceProvider<MenuState> menuProvider;

  public final InstanceProvider<View> toolbarProvider;

  public final InstanceProvider<Navigation> navigationProvider;

  public final InstanceProvider<ListenerEntry<ObserverListener>> scrollProvider;

  /**
   * Feeds the snapshot factory, which in turn feeds pathProvider.
   */
  public final InstanceProvider<Set<ListenerEntry<ObserverListener>>> observerSet;

  public final InstanceProvider<SnapshotEmitter> snapshotProvider;

  public final InstanceProvider<ListenerEntry<SessionListener>> sessionBatch;

  public final InstanceProvider<ListenerEntry<SessionListener>> sessionRetry;

  public final InstanceProvider<ListenerEntry<SessionListener>> sessionWorker;

  public final InstanceProvider<Set<ListenerEntry<SessionListener>>> sessionSet;

  public final InstanceProvider<LoginEmitter> loginProvider;

  public final InstanceProvider<CookieListener> cookieProvider;

  public final InstanceProvider<ListenerEntry<CookieListener>> cookieHolder;

  public final InstanceProvider<Set<ListenerEntry<CookieListener>>> cookieSet;

  public final InstanceProvider<CookieEmitter> cookieSnapshot;

  public final InstanceProvider<ListenerEntry<HeaderListener>> headerProvider;

  public final InstanceProvider<Set<ListenerEntry<HeaderListener>>> headerSet;

  public final InstanceProvider<HeaderEmitter> headerSnapshot;

  public final InstanceProvider<ListenerEntry<RouteListener>> tokenProvider;

  public final InstanceProvider<ListenerEntry<RouteListener>> tokenHolder;

  /**
   * Shared by the SSL worker and the media handler.
   */
  public final InstanceProvider<SslState> sslProvider;

  public final InstanceProvider<ListenerEntry<RouteListener>> sslWorker;

  public final InstanceProvider<ListenerEntry<RouteListener>> routeProvider;

  public final InstanceProvider<Set<ListenerEntry<RouteListener>>> routeSet;

  public final InstanceProvider<RouteEmitter> routeRules;

  /**
   * Depends on snapshotProvider. It is read by MediaFactory and by createHost.
   */
  public final InstanceProvider<PathResolver> pathProvider;

  public final InstanceProvider<ListenerEntry<media.MediaListener>> mediaProvider;

  public final InstanceProvider<ListenerEntry<media.MediaListener>> mediaWorker;

  public final InstanceProvider<Set<ListenerEntry<media.MediaListener>>> mediaSource;

  public final InstanceProvider<ListenerEntry<media.MediaListener>> mediaHandler;

  public final InstanceProvider<Set<ListenerEntry<media.MediaListener>>> mediaSet;

  /**
   * Read by the layout queue, app state, both snapshot methods and getSettings.
   */
  public final InstanceProvider<MediaEmitter> mediaPolicy;

  public final InstanceProvider<Set<ListenerEntry<policy.events.PolicyListener>>> policySet;

  public final InstanceProvider<PolicyEmitter> policyProvider;

  public final InstanceProvider<ListenerEntry<PolicyTargetListener>> policyWorker;

  public final InstanceProvider<Set<ListenerEntry<PolicyTargetListener>>> policyHolder;

  public final InstanceProvider<Set<ListenerEntry<PolicyTargetListener>>> policyTargets;

  public final InstanceProvider<PolicyTargetEmitter> policyStore;

  public final InstanceProvider<ListenerEntry<StatusListener>> statusProvider;

  public final InstanceProvider<ListenerEntry<StatusListener>> statusWorker;

  public final InstanceProvider<Set<ListenerEntry<StatusListener>>> statusHolder;

  public final InstanceProvider<Set<ListenerEntry<StatusListener>>> statusSet;

  public final InstanceProvider<StatusEmitter> statusStore;

  public final InstanceProvider<ListenerEntry<StateListener>> stateWorker;

  public final InstanceProvider<Set<ListenerEntry<StateListener>>> stateSet;

  /**
   * Combines statusStore and stateSet. It is read by createHost and both snapshot methods.
   */
  public final InstanceProvider<StateEmitter> stateStore;

  public final InstanceProvider<RenderListener> renderProvider;

  public final InstanceProvider<Set<ListenerEntry<RenderListener>>> renderHolder;

  public final InstanceProvider<Set<ListenerEntry<RenderListener>>> renderSet;

  public final InstanceProvider<RenderEmitter> renderStore;

  public final InstanceProvider<LayoutQueue> layoutProvider;

  public final InstanceProvider<Set<ListenerEntry<LayoutListener>>> layoutHolder;

  public final InstanceProvider<Set<ListenerEntry<LayoutListener>>> layoutSet;

  public final InstanceProvider<LayoutEmitter> layoutSource;

  public final InstanceProvider<Theme> themeProvider;

  public final InstanceProvider<theme.ThemeHolder> themeHolder;

  public final InstanceProvider<ListenerEntry<FocusListener>> focusProvider;

  public final InstanceProvider<Set<ListenerEntry<FocusListener>>> focusSet;

  public final InstanceProvider<FocusEmitter> focusStore;

  /**
   * Top of the graph: its factory takes seventeen inputs drawn from this component, the module and
   * the parent.
   */
  public final InstanceProvider<AppState> appStateProvider;

  /**
   * Wires the providers in dependency order. Each field is assigned before any later factory names
   * it, and because the fields are blank finals read by simple name, moving a block above one of
   * its inputs fails to compile. Apart from factories and builders, the only objects created here
   * are the lifecycle tracker, event hub, lock manager and request tracker.
   */
  public ComponentImpl(ParentComponent parentComponent, AppModule appModuleParam,
      SessionArgs sessionArgsParam, DispatcherHolder dispatchersParam) {
    this.parentComponent = parentComponent;
    this.appModule = appModuleParam;
    this.lifecycleRegistry = new LifecycleTracker();
    this.eventBus = new events.EventHub();
    this.sessionArgs = sessionArgsParam;
    this.dispatcherHolder = dispatchersParam;
    this.lockManager = new core.LockManager(1);
    this.requestTracker = new RequestTracker();

    // Comes first because the session, time, config, resolver, loader, channel, database, cookie,
    // SSL, route, layout source and theme factories all take it.
    this.userProvider = new UserFactory(sessionArgsParam);

    // Combines the module's application context, the user provider and the parent's session
    // config.
    InstanceProvider sessionFactory = new SessionFactory(appModuleParam.applicationContextProvider, userProvider,
        parentComponent.sessionConfigProvider);
    Object uninitialized = CachingProvider.UNINITIALIZED;
    // Each factory is wrapped in a caching provider unless it already is one.
    this.sessionProvider = !(sessionFactory instanceof CachingProvider) ? new CachingProvider<>(sessionFactory) : sessionFactory;

    // Cache entry provider over the shared lifecycle tracker and the session provider; it becomes
    // one single entry of the interceptor set.
    InstanceProvider cacheFactory = new CacheFactory(lifecycleRegistry, sessionProvider);
    this.cacheProvider = !(cacheFactory instanceof CachingProvider) ? new CachingProvider<>(cacheFactory) : cacheFactory;

    InstanceProvider authFactory = new AuthFactory(parentComponent.authStoreProvider);
    this.authProvider = !(authFactory instanceof CachingProvider) ? new CachingProvider<>(authFactory) : authFactory;

    // JsonAndFilterFactory is constructed again later for filterProvider with the interceptor set
    // and a different trailing argument. The two instances are separate providers.
    InstanceProvider timeFactory = new JsonAndFilterFactory(userProvider, 0);
    this.timeProvider = !(timeFactory instanceof CachingProvider) ? new CachingProvider<>(timeFactory) : timeFactory;

    // Reads timeProvider, so the time block must stay above this one.
    InstanceProvider configFactory = new ConfigFactory(userProvider, parentComponent.appInfoProvider, timeProvider,
        ConfigDefaults.CONFIG_SOURCE);
    this.configProvider = !(configFactory instanceof CachingProvider) ? new CachingProvider<>(configFactory) : configFactory;

    // StorageAndCookieFactory is reused later for cookieHolder with a different argument list.
    InstanceProvider storageFactory = new StorageAndCookieFactory(appModuleParam.contextProvider, configProvider, 0);
    this.storageProvider = !(storageFactory instanceof CachingProvider) ? new CachingProvider<>(storageFactory) : storageFactory;

    // Combines config and auth. NetworkAndLayoutFactory is reused later for layoutSource.
    InstanceProvider networkFactory = new NetworkAndLayoutFactory(configProvider, authProvider,
        NetworkDefaults.NETWORK_SOURCE, 0);
    this.networkProvider = !(networkFactory instanceof CachingProvider) ? new CachingProvider<>(networkFactory) : networkFactory;

    // Combines auth, storage, network and the parent's executor and time source. The rules, rank,
    // media-source, layout-holder and app-state factories all read syncProvider.
    InstanceProvider syncFactory = new SyncFactory(authProvider, storageProvider, parentComponent.executorProvider,
        networkProvider, parentComponent.timeSourceProvider, 0);
    this.syncProvider = !(syncFactory instanceof CachingProvider) ? new CachingProvider<>(syncFactory) : syncFactory;

    // One ListenerExecutor shared by many listener-entry factories below.
    ListenerExecutor defaultExecutor = dispatch.ListenerExecutors.DEFAULT;
    // RulesAndThemeFactory appears again for themeHolder with a three-argument constructor.
    InstanceProvider rulesFactory = new RulesAndThemeFactory(syncProvider, defaultExecutor, timeProvider, 0);
    this.rulesProvider = !(rulesFactory instanceof CachingProvider) ? new CachingProvider<>(rulesFactory) : rulesFactory;

    // Clock, scheduler and pipeline providers are stored without CachingProvider. The pipeline
    // depends on the scheduler, which depends on the clock.
    this.clockHolder = new ClockFactory(dispatchersParam);

    this.schedulerProvider = new SchedulerFactory(clockHolder);

    this.pipelineProvider = new PipelineFactory(eventBus, schedulerProvider);

    int setSizeHint = ProviderSets.INITIAL_SIZE;
    // The two arguments match what is added below: 2 single providers (cacheProvider and
    // pipelineProvider) and 3 collection providers (the two module collections and rulesProvider).
    // Every builder in this constructor follows the same count rule, so adding a contribution
    // means changing the matching number.
    providers.ProviderSetBuilder interceptorsBuilder = new providers.ProviderSetBuilder(2, 3);
    // Module contributions go through addCollectionProvider, while locally built providers are
    // appended straight to the builder's individualProviders or collectionProviders lists. A
    // provider that yields one entry goes in the first list, and one that yields a Set goes in the
    // second.
    interceptorsBuilder.addCollectionProvider(appModuleParam.interceptListeners);
    interceptorsBuilder.addCollectionProvider(appModuleParam.extraInterceptListeners);
    ((List) interceptorsBuilder.individualProviders).add(cacheProvider);
    ((List) interceptorsBuilder.collectionProviders).add(rulesProvider);
    ((List) interceptorsBuilder.individualProviders).add(pipelineProvider);
    // Must exist before filterFactory, which takes it as its only provider input.
    this.interceptors = interceptorsBuilder.build();

    // Filter emitter over the interceptor set; createHost, getLayout and the render factory read
    // it.
    InstanceProvider filterFactory = new JsonAndFilterFactory(interceptors, 1);
    this.filterProvider = !(filterFactory instanceof CachingProvider) ? new CachingProvider<>(filterFactory) : filterFactory;

    // Taken from a static holder instead of a factory built here. The wrap check below leaves it
    // as it is if it already is a CachingProvider.
    InstanceProvider resultRegistry = core.ResultRegistryHolder.PROVIDER;
    this.resultProvider = !(resultRegistry instanceof CachingProvider) ? new CachingProvider<>(resultRegistry) : resultRegistry;

    // Contributed as a single entry to the observer set.
    InstanceProvider retryFactory = new RetryFactory(resultProvider, parentComponent.executorProvider, 0);
    this.retryProvider = !(retryFactory instanceof CachingProvider) ? new CachingProvider<>(retryFactory) : retryFactory;

    // Permission and permission cache providers read from the session arguments and are stored
    // without CachingProvider.
    this.permissionProvider = new PermissionFactory(sessionArgsParam);

    this.permissionCache = new PermissionCacheFactory(sessionArgsParam);

    // Combines the parent's resolver registry and event tracker with the user and the session
    // permission cache.
    InstanceProvider resolverFactory = new ResolverFactory(parentComponent.resolverRegistryProvider,
        parentComponent.eventTrackerProvider, userProvider, permissionCache, 2);
    this.resolverProvider = !(resolverFactory instanceof CachingProvider) ? new CachingProvider<>(resolverFactory) : resolverFactory;

    // Stored without CachingProvider and read only by the loader factory.
    this.viewProvider = new ViewFactory(dispatchersParam, 1);

    // Takes twelve inputs spanning module, parent and local providers, so the resolver and view
    // blocks must stay above it.
    InstanceProvider loaderFactory = new LoaderFactory(appModuleParam.contextProvider, defaultExecutor,
        parentComponent.executorProvider, parentComponent.scheduledExecutorProvider, permissionProvider, userProvider,
        appModuleParam.deviceInfoProvider, resolverProvider, viewProvider, parentComponent.appSettingsProvider,
        appModuleParam.featureFlagsProvider, parentComponent.analyticsProvider);
    this.loaderProvider = !(loaderFactory instanceof CachingProvider) ? new CachingProvider<>(loaderFactory) : loaderFactory;

    // Single observer entry built over the loader and default executor.
    this.eventProvider = new EventFactory(loaderProvider, defaultExecutor, 1);

    // Channel and database factories share the parent's channel and resolver registries,
    // permissions and user.
    InstanceProvider channelFactory = new ChannelFactory(appModuleParam.contextProvider,
        parentComponent.channelRegistryProvider, parentComponent.channelConfigProvider, permissionProvider, userProvider,
        parentComponent.resolverRegistryProvider);
    this.channelProvider = !(channelFactory instanceof CachingProvider) ? new CachingProvider<>(channelFactory) : channelFactory;

    InstanceProvider databaseFactory = new DatabaseFactory(appModuleParam.contextProvider,
        parentComponent.channelRegistryProvider, permissionProvider, userProvider,
        parentComponent.resolverRegistryProvider, parentComponent.appPackageProvider, appModuleParam.identifierProvider);
    this.databaseProvider = !(databaseFactory instanceof CachingProvider) ? new CachingProvider<>(databaseFactory) : databaseFactory;

    // Takes the same three inputs as sessionBatch, policyWorker and stateWorker, but each is a
    // separate factory feeding a different listener set.
    InstanceProvider batchFactory = new BatchFactory(channelProvider, defaultExecutor, databaseProvider);
    this.batchProvider = !(batchFactory instanceof CachingProvider) ? new CachingProvider<>(batchFactory) : batchFactory;

    // Main and io entries are both built over resultProvider and the parent executor. Main goes to
    // the page set and io goes to the cache-set set.
    InstanceProvider mainFactory = new MainFactory(resultProvider, parentComponent.executorProvider, 0);
    this.mainProvider = !(mainFactory instanceof CachingProvider) ? new CachingProvider<>(mainFactory) : mainFactory;

    InstanceProvider ioFactory = new IoAndSslWorkerFactory(resultProvider, parentComponent.executorProvider, 0);
    this.ioProvider = !(ioFactory instanceof CachingProvider) ? new CachingProvider<>(ioFactory) : ioFactory;

    // 1 single entry (ioProvider) and 1 collection (the module's cache-set listeners).
    providers.ProviderSetBuilder cacheSetBuilder = new providers.ProviderSetBuilder(1, 1);
    cacheSetBuilder.addCollectionProvider(appModuleParam.cacheSetListeners);
    ((List) cacheSetBuilder.individualProviders).add(ioProvider);
    this.cacheSetProvider = cacheSetBuilder.build();

    // Its emitter is read only by wrapperProvider, which puts it into the page set.
    InstanceProvider setFactory = new CacheSetEmitterFactory(cacheSetProvider, userProvider, 0);
    this.setProvider = !(setFactory instanceof CachingProvider) ? new CachingProvider<>(setFactory) : setFactory;

    // Wrapper and image entries are stored without CachingProvider.
    this.wrapperProvider = new WrapperFactory(setProvider, defaultExecutor, 0);

    this.imageProvider = new ImageFactory(loaderProvider, defaultExecutor, 0);

    // Yields a Set, so it goes into the page builder's collection list.
    InstanceProvider rankFactory = new RankFactory(syncProvider, defaultExecutor, timeProvider, 0);
    this.rankProvider = !(rankFactory instanceof CachingProvider) ? new CachingProvider<>(rankFactory) : rankFactory;

    // Worked count: 2 via addProvider plus 4 appended (batch, main, wrapper, image) gives 6 single
    // providers. The two module collections plus rankProvider give 3 collection providers.
    providers.ProviderSetBuilder pageTargetsBuilder = new providers.ProviderSetBuilder(6, 3);
    pageTargetsBuilder.addProvider(appModuleParam.pageListener);
    pageTargetsBuilder.addProvider(appModuleParam.secondaryPageListener);
    pageTargetsBuilder.addCollectionProvider(appModuleParam.pageListeners);
    pageTargetsBuilder.addCollectionProvider(appModuleParam.extraPageListeners);
    ((List) pageTargetsBuilder.individualProviders).add(batchProvider);
    ((List) pageTargetsBuilder.individualProviders).add(mainProvider);
    ((List) pageTargetsBuilder.individualProviders).add(wrapperProvider);
    ((List) pageTargetsBuilder.individualProviders).add(imageProvider);
    ((List) pageTargetsBuilder.collectionProviders).add(rankProvider);
    this.pageTargets = pageTargetsBuilder.build();

    // The content emitter is read by the job factory, statusSnapshot, fallbackSnapshot and
    // getLogger.
    InstanceProvider contentFactory = new ContentFactory(pageTargets, 0);
    this.contentProvider = !(contentFactory instanceof CachingProvider) ? new CachingProvider<>(contentFactory) : contentFactory;

    // Job runner over the content emitter, user, the parent's scheduled executor and the default
    // executor.
    InstanceProvider jobFactory = new JobFactory(contentProvider, userProvider,
        parentComponent.scheduledExecutorProvider, defaultExecutor, 0);
    this.jobProvider = !(jobFactory instanceof CachingProvider) ? new CachingProvider<>(jobFactory) : jobFactory;

    // Yields a Set, so it is appended to the observer builder's collection list.
    this.listenerProvider = new ListenerFactory(dispatchersParam, jobProvider);

    // Menu and toolbar providers are stored without CachingProvider and are read only by the
    // navigation factory.
    this.menuProvider = new MenuFactory(dispatchersParam, appModuleParam.contextProvider,
        appModuleParam.displayInfoProvider);

    this.toolbarProvider = new ToolbarFactory(dispatchersParam);

    // The same navigationSource value is passed to both the navigation and SSL factories.
    NavigationSource navigationSource = androidx.savedstate.a_2.A;
    InstanceProvider navigationFactory = new NavigationFactory(menuProvider, appModuleParam.contextProvider,
        parentComponent.navigationConfigProvider, toolbarProvider, navigationSource);
    this.navigationProvider = !(navigationFactory instanceof CachingProvider) ? new CachingProvider<>(navigationFactory) : navigationFactory;

    // Depends on navigationProvider, so it must come after the navigation block.
    this.scrollProvider = new ScrollFactory(dispatchersParam, navigationProvider, defaultExecutor, 0);

    // Worked count: 4 via addProvider (two module listeners, retry and event) plus scrollProvider
    // gives 5 single providers. Two module collections plus listenerProvider give 3 collection
    // providers.
    providers.ProviderSetBuilder observerSetBuilder = new providers.ProviderSetBuilder(5, 3);
    observerSetBuilder.addProvider(appModuleParam.observerListener);
    observerSetBuilder.addCollectionProvider(appModuleParam.observerListeners);
    observerSetBuilder.addCollectionProvider(appModuleParam.extraObserverListeners);
    observerSetBuilder.addProvider(appModuleParam.secondaryObserverListener);
    observerSetBuilder.addProvider(retryProvider);
    observerSetBuilder.addProvider(eventProvider);
    ((List) observerSetBuilder.collectionProviders).add(listenerProvider);
    ((List) observerSetBuilder.individualProviders).add(scrollProvider);
    this.observerSet = observerSetBuilder.build();

    // Snapshot emitter over the observer set; pathProvider, appStateProvider and both snapshot
    // methods read it.
    InstanceProvider snapshotFactory = new snapshot.SnapshotFactory(observerSet, 2);
    this.snapshotProvider = !(snapshotFactory instanceof CachingProvider) ? new CachingProvider<>(snapshotFactory) : snapshotFactory;

    InstanceProvider sessionBatchFactory = new SessionBatchFactory(channelProvider, defaultExecutor, databaseProvider);
    this.sessionBatch = !(sessionBatchFactory instanceof CachingProvider) ? new CachingProvider<>(sessionBatchFactory) : sessionBatchFactory;

    // Session retry is built over resultProvider and the parent executor without a trailing
    // argument.
    InstanceProvider sessionRetryFactory = new SessionRetryFactory(resultProvider, parentComponent.executorProvider);
    this.sessionRetry = !(sessionRetryFactory instanceof CachingProvider) ? new CachingProvider<>(sessionRetryFactory) : sessionRetryFactory;

    // Stored without CachingProvider.
    this.sessionWorker = new SessionWorkerFactory(loaderProvider, defaultExecutor, 0);

    // 2 via addProvider plus 3 appended gives 5 single providers, and the two module collections
    // give 2 collection providers.
    providers.ProviderSetBuilder sessionSetBuilder = new providers.ProviderSetBuilder(5, 2);
    sessionSetBuilder.addProvider(appModuleParam.sessionListener);
    sessionSetBuilder.addProvider(appModuleParam.secondarySessionListener);
    sessionSetBuilder.addCollectionProvider(appModuleParam.sessionListeners);
    sessionSetBuilder.addCollectionProvider(appModuleParam.extraSessionListeners);
    ((List) sessionSetBuilder.individualProviders).add(sessionBatch);
    ((List) sessionSetBuilder.individualProviders).add(sessionRetry);
    ((List) sessionSetBuilder.individualProviders).add(sessionWorker);
    this.sessionSet = sessionSetBuilder.build();

    // Login emitter over the session set. It is read by appState, both snapshots and getDisplay.
    InstanceProvider loginFactory = new LoginFactory(sessionSet);
    this.loginProvider = !(loginFactory instanceof CachingProvider) ? new CachingProvider<>(loginFactory) : loginFactory;

    InstanceProvider cookieFactory = new CookieFactory(userProvider, parentComponent.eventTrackerProvider, 0);
    this.cookieProvider = !(cookieFactory instanceof CachingProvider) ? new CachingProvider<>(cookieFactory) : cookieFactory;

    // Second use of StorageAndCookieFactory: it wraps cookieProvider with the default executor and
    // is stored without CachingProvider.
    this.cookieHolder = new StorageAndCookieFactory(cookieProvider, defaultExecutor, 1);

    providers.ProviderSetBuilder cookieSetBuilder = new providers.ProviderSetBuilder(1, 1);
    cookieSetBuilder.addCollectionProvider(appModuleParam.cookieListeners);
    ((List) cookieSetBuilder.individualProviders).add(cookieHolder);
    this.cookieSet = cookieSetBuilder.build();

    // Cookie emitter over the cookie set. It is read only by getCache.
    InstanceProvider cookieSnapshotFactory = new CookieSnapshotFactory(cookieSet, 1);
    this.cookieSnapshot = !(cookieSnapshotFactory instanceof CachingProvider) ? new CachingProvider<>(cookieSnapshotFactory) : cookieSnapshotFactory;

    InstanceProvider headerFactory = new HeaderFactory(resultProvider, parentComponent.executorProvider, 0);
    this.headerProvider = !(headerFactory instanceof CachingProvider) ? new CachingProvider<>(headerFactory) : headerFactory;

    providers.ProviderSetBuilder headerSetBuilder = new providers.ProviderSetBuilder(1, 1);
    headerSetBuilder.addCollectionProvider(appModuleParam.headerListeners);
    ((List) headerSetBuilder.individualProviders).add(headerProvider);
    this.headerSet = headerSetBuilder.build();

    // Header emitter over the header set. It is read by appState and both snapshots.
    InstanceProvider headerSnapshotFactory = new HeaderSnapshotFactory(headerSet);
    this.headerSnapshot = !(headerSnapshotFactory instanceof CachingProvider) ? new CachingProvider<>(headerSnapshotFactory) : headerSnapshotFactory;

    // TokenAndFocusFactory is used again for focusProvider with different inputs.
    InstanceProvider tokenFactory = new TokenAndFocusFactory(lifecycleRegistry, sessionProvider, 0);
    this.tokenProvider = !(tokenFactory instanceof CachingProvider) ? new CachingProvider<>(tokenFactory) : tokenFactory;

    this.tokenHolder = new TokenHolderFactory(loaderProvider, defaultExecutor);

    // Reads clockHolder and navigationSource, so it must follow both.
    InstanceProvider sslFactory = new SslFactory(appModuleParam.contextProvider, clockHolder, userProvider,
        parentComponent.appInfoProvider, navigationSource);
    this.sslProvider = !(sslFactory instanceof CachingProvider) ? new CachingProvider<>(sslFactory) : sslFactory;

    // Second use of IoAndSslWorkerFactory: it pairs the dispatcher holder with sslProvider.
    this.sslWorker = new IoAndSslWorkerFactory(dispatchersParam, sslProvider);

    this.routeProvider = new RouteFactory(dispatchersParam, appModuleParam.applicationContextProvider,
        parentComponent.appInfoProvider, userProvider, appModuleParam.displayInfoProvider);

    // Worked count: 4 via addProvider plus 4 appended (token, token holder, SSL worker, route)
    // gives 8 single providers, and three module collections give 3 collection providers.
    providers.ProviderSetBuilder routeSetBuilder = new providers.ProviderSetBuilder(8, 3);
    routeSetBuilder.addProvider(appModuleParam.routeListener);
    routeSetBuilder.addProvider(appModuleParam.secondaryRouteListener);
    routeSetBuilder.addProvider(appModuleParam.tertiaryRouteListener);
    routeSetBuilder.addCollectionProvider(appModuleParam.routeListeners);
    routeSetBuilder.addCollectionProvider(appModuleParam.extraRouteListeners);
    routeSetBuilder.addCollectionProvider(appModuleParam.additionalRouteListeners);
    routeSetBuilder.addProvider(appModuleParam.fallbackRouteListener);
    ((List) routeSetBuilder.individualProviders).add(tokenProvider);
    ((List) routeSetBuilder.individualProviders).add(tokenHolder);
    ((List) routeSetBuilder.individualProviders).add(sslWorker);
    ((List) routeSetBuilder.individualProviders).add(routeProvider);
    this.routeSet = routeSetBuilder.build();

    // Route emitter read by createHost and both snapshot methods.
    InstanceProvider routeRulesFactory = new RouteRulesFactory(routeSet, 1);
    this.routeRules = !(routeRulesFactory instanceof CachingProvider) ? new CachingProvider<>(routeRulesFactory) : routeRulesFactory;

    InstanceProvider pathFactory = new PathFactory(snapshotProvider);
    this.pathProvider = !(pathFactory instanceof CachingProvider) ? new CachingProvider<>(pathFactory) : pathFactory;

    // Media entry over the shared lifecycle tracker and pathProvider, so the snapshot and path
    // blocks must come first.
    this.mediaProvider = new MediaFactory(lifecycleRegistry, pathProvider, 1);

    InstanceProvider mediaWorkerFactory = new MediaWorkerFactory(resultProvider, parentComponent.executorProvider, 0);
    this.mediaWorker = !(mediaWorkerFactory instanceof CachingProvider) ? new CachingProvider<>(mediaWorkerFactory) : mediaWorkerFactory;

    InstanceProvider mediaSourceFactory = new MediaSourceFactory(syncProvider, defaultExecutor, timeProvider);
    this.mediaSource = !(mediaSourceFactory instanceof CachingProvider) ? new CachingProvider<>(mediaSourceFactory) : mediaSourceFactory;

    this.mediaHandler = new MediaHandlerFactory(dispatchersParam, sslProvider);

    // 3 single entries (media, media worker, media handler) and 2 collections (module media
    // listeners and mediaSource).
    providers.ProviderSetBuilder mediaSetBuilder = new providers.ProviderSetBuilder(3, 2);
    mediaSetBuilder.addCollectionProvider(appModuleParam.mediaListeners);
    ((List) mediaSetBuilder.individualProviders).add(mediaProvider);
    ((List) mediaSetBuilder.individualProviders).add(mediaWorker);
    ((List) mediaSetBuilder.collectionProviders).add(mediaSource);
    ((List) mediaSetBuilder.individualProviders).add(mediaHandler);
    this.mediaSet = mediaSetBuilder.build();

    InstanceProvider mediaPolicyFactory = new MediaPolicyFactory(mediaSet, 0);
    this.mediaPolicy = !(mediaPolicyFactory instanceof CachingProvider) ? new CachingProvider<>(mediaPolicyFactory) : mediaPolicyFactory;

    // Holds only the module's policy collection, so the counts are 0 single and 1 collection.
    providers.ProviderSetBuilder policySetBuilder = new providers.ProviderSetBuilder(0, 1);
    policySetBuilder.addCollectionProvider(appModuleParam.policyListeners);
    this.policySet = policySetBuilder.build();

    // Read only by the two snapshot methods.
    InstanceProvider policyFactory = new PolicyFactory(policySet);
    this.policyProvider = !(policyFactory instanceof CachingProvider) ? new CachingProvider<>(policyFactory) : policyFactory;

    InstanceProvider policyWorkerFactory = new PolicyWorkerFactory(channelProvider, defaultExecutor, databaseProvider);
    this.policyWorker = !(policyWorkerFactory instanceof CachingProvider) ? new CachingProvider<>(policyWorkerFactory) : policyWorkerFactory;

    // Yields a Set, so it goes into the policy target builder's collection list.
    this.policyHolder = new PolicyHolderFactory(dispatchersParam, jobProvider, 2);

    providers.ProviderSetBuilder policyTargetsBuilder = new providers.ProviderSetBuilder(1, 1);
    ((List) policyTargetsBuilder.individualProviders).add(policyWorker);
    ((List) policyTargetsBuilder.collectionProviders).add(policyHolder);
    this.policyTargets = policyTargetsBuilder.build();

    // Policy target emitter read only by the two snapshot methods.
    InstanceProvider policyStoreFactory = new PolicyStoreFactory(policyTargets);
    this.policyStore = !(policyStoreFactory instanceof CachingProvider) ? new CachingProvider<>(policyStoreFactory) : policyStoreFactory;

    InstanceProvider statusFactory = new StatusFactory(resultProvider, parentComponent.executorProvider, 0);
    this.statusProvider = !(statusFactory instanceof CachingProvider) ? new CachingProvider<>(statusFactory) : statusFactory;

    this.statusWorker = new StatusWorkerFactory(loaderProvider, defaultExecutor, 0);

    this.statusHolder = new StatusHolderFactory(dispatchersParam, jobProvider);

    // 2 single entries (status and status worker) and 2 collections (module status listeners and
    // statusHolder).
    providers.ProviderSetBuilder statusSetBuilder = new providers.ProviderSetBuilder(2, 2);
    statusSetBuilder.addCollectionProvider(appModuleParam.statusListeners);
    ((List) statusSetBuilder.individualProviders).add(statusProvider);
    ((List) statusSetBuilder.individualProviders).add(statusWorker);
    ((List) statusSetBuilder.collectionProviders).add(statusHolder);
    this.statusSet = statusSetBuilder.build();

    // Stored without CachingProvider and read only by the state store factory.
    this.statusStore = new StatusStoreFactory(statusSet);

    InstanceProvider stateWorkerFactory = new StateWorkerFactory(channelProvider, defaultExecutor, databaseProvider);
    this.stateWorker = !(stateWorkerFactory instanceof CachingProvider) ? new CachingProvider<>(stateWorkerFactory) : stateWorkerFactory;

    // Holds only stateWorker, so the counts are 1 single and 0 collection.
    providers.ProviderSetBuilder stateSetBuilder = new providers.ProviderSetBuilder(1, 0);
    ((List) stateSetBuilder.individualProviders).add(stateWorker);
    this.stateSet = stateSetBuilder.build();

    // Combines statusStore and stateSet with the default and scheduled executors.
    InstanceProvider stateStoreFactory = new StateStoreFactory(statusStore, stateSet, defaultExecutor,
        parentComponent.scheduledExecutorProvider);
    this.stateStore = !(stateStoreFactory instanceof CachingProvider) ? new CachingProvider<>(stateStoreFactory) : stateStoreFactory;

    // Built over filterProvider, so the render chain depends on the interceptor set.
    InstanceProvider renderFactory = new RenderFactory(filterProvider, 2);
    this.renderProvider = !(renderFactory instanceof CachingProvider) ? new CachingProvider<>(renderFactory) : renderFactory;

    // Yields a Set and is the only contribution to the render set.
    this.renderHolder = new RenderHolderFactory(renderProvider, 1);

    providers.ProviderSetBuilder renderSetBuilder = new providers.ProviderSetBuilder(0, 1);
    ((List) renderSetBuilder.collectionProviders).add(renderHolder);
    this.renderSet = renderSetBuilder.build();

    // RenderAndFocusStoreFactory is used again for focusStore with the focus set.
    InstanceProvider renderStoreFactory = new RenderAndFocusStoreFactory(renderSet, 2);
    this.renderStore = !(renderStoreFactory instanceof CachingProvider) ? new CachingProvider<>(renderStoreFactory) : renderStoreFactory;

    // Needs both mediaPolicy and renderStore, which is why it is built after the media and render
    // chains. getQueue reads it.
    InstanceProvider layoutQueueFactory = new LayoutQueueFactory(mediaPolicy, renderStore, 1);
    this.layoutProvider = !(layoutQueueFactory instanceof CachingProvider) ? new CachingProvider<>(layoutQueueFactory) : layoutQueueFactory;

    InstanceProvider layoutHolderFactory = new LayoutHolderFactory(syncProvider, defaultExecutor, timeProvider);
    this.layoutHolder = !(layoutHolderFactory instanceof CachingProvider) ? new CachingProvider<>(layoutHolderFactory) : layoutHolderFactory;

    // Both parts are collections: the module's layout listeners and layoutHolder.
    providers.ProviderSetBuilder layoutSetBuilder = new providers.ProviderSetBuilder(0, 2);
    layoutSetBuilder.addCollectionProvider(appModuleParam.layoutListeners);
    ((List) layoutSetBuilder.collectionProviders).add(layoutHolder);
    this.layoutSet = layoutSetBuilder.build();

    // Second use of NetworkAndLayoutFactory: the application context, layout set and user feed the
    // layout source read by appState.
    InstanceProvider layoutSourceFactory = new NetworkAndLayoutFactory(appModuleParam.applicationContextProvider,
        layoutSet, userProvider, 1);
    this.layoutSource = !(layoutSourceFactory instanceof CachingProvider) ? new CachingProvider<>(layoutSourceFactory) : layoutSourceFactory;

    // Reads the shared requestTracker along with context, app info, user and the parent's style
    // config.
    InstanceProvider themeFactory = new ThemeFactory(requestTracker, appModuleParam.applicationContextProvider,
        parentComponent.appInfoProvider, userProvider, parentComponent.styleConfigProvider);
    this.themeProvider = !(themeFactory instanceof CachingProvider) ? new CachingProvider<>(themeFactory) : themeFactory;

    // Combines the lock manager, the application context and themeProvider. Both it and
    // themeProvider feed appState.
    InstanceProvider themeHolderFactory = new RulesAndThemeFactory(lockManager,
        appModuleParam.applicationContextProvider, themeProvider);
    this.themeHolder = !(themeHolderFactory instanceof CachingProvider) ? new CachingProvider<>(themeHolderFactory) : themeHolderFactory;

    // Focus entry built over the dispatcher holder and the parent executor, and stored without
    // CachingProvider.
    this.focusProvider = new TokenAndFocusFactory(dispatchersParam, parentComponent.executorProvider, 1);

    providers.ProviderSetBuilder focusSetBuilder = new providers.ProviderSetBuilder(1, 1);
    focusSetBuilder.addCollectionProvider(appModuleParam.focusListeners);
    ((List) focusSetBuilder.individualProviders).add(focusProvider);
    this.focusSet = focusSetBuilder.build();

    InstanceProvider focusStoreFactory = new RenderAndFocusStoreFactory(focusSet, 1);
    this.focusStore = !(focusStoreFactory instanceof CachingProvider) ? new CachingProvider<>(focusStoreFactory) : focusStoreFactory;

    // Last step, because it reads providers from almost every chain above.
    InstanceProvider appStateFactory = new AppStateFactory(loginProvider, snapshotProvider,
        appModuleParam.pendingStateProvider, mediaPolicy, appModuleParam.displayStateProvider,
        parentComponent.executorProvider, layoutSource, syncProvider, themeHolder, themeProvider,
        parentComponent.appSettingsProvider, focusStore, parentComponent.resolverRegistryProvider,
        parentComponent.eventTrackerProvider, parentComponent.channelConfigProvider, parentComponent.appPackageProvider,
        headerSnapshot);
    this.appStateProvider = !(appStateFactory instanceof CachingProvider) ? new CachingProvider<>(appStateFactory) : appStateFactory;
  }

  @Override
  public final Host createHost() {
    // requireNonNull throws NullPointerException with this message when the session arguments
    // carry no permission. The same check guards the user, the primary executor, the job listener
    // set and the render options.
    Permission permission = (Permission) sessionArgs.permission;
    Objects.requireNonNull(permission, "Cannot return null from a non-@Nullable @Provides method");
    SessionUser user = (SessionUser) sessionArgs.user;
    Objects.requireNonNull(user, "Cannot return null from a non-@Nullable @Provides method");
    FilterEmitter filter = filterProvider.get();
    RouteEmitter routes = routeRules.get();
    HostOptions hostOptions = appModule.appConfig.hostOptions;
    SessionUser sessionUser = (SessionUser) sessionArgs.user;
    Objects.requireNonNull(sessionUser, "Cannot return null from a non-@Nullable @Provides method");
    String sessionKey = sessionArgs.sessionKey;
    SessionStats sessionStats = appModule.sessionStatsProvider.get();
    PermissionCache sessionPermissionCache = sessionArgs.permissionCache();
    // Bundles the session user, session key, the module's session stats and the session's
    // permission cache.
    SessionInfo sessionInfo = new SessionInfo(sessionUser, sessionKey, sessionStats, sessionPermissionCache);
    ResultRegistry results = resultProvider.get();
    int baseSize = ListenerSet.BASE_SIZE;
    // Host listeners are the app config's listeners plus one entry that pairs the module's host
    // listener with the primary executor.
    ListenerSetBuilder hostListenerBuilder = new ListenerSetBuilder<>(2);
    hostListenerBuilder.addAll(appModule.appConfig.hostListeners);
    HostListener hostListener = appModule.hostListenerProvider.get();
    BackgroundExecutor primaryExecutor = ExecutorPool.PRIMARY;
    Objects.requireNonNull(primaryExecutor, "Cannot return null from a non-@Nullable @Provides method");
    hostListenerBuilder.add(new ListenerEntry<>(hostListener, primaryExecutor));
    ListenerSet hostListenerSet = hostListenerBuilder.build();
    HostListeners hostListeners = new HostListeners(hostListenerSet);
    // Combines permission, user, filter, routes, options, session info, results and host listeners
    // into one state object for the Host.
    HostState hostState = new HostState(permission, user, filter, routes, hostOptions, sessionInfo, results,
        hostListeners);
    Context context = appModule.applicationContextProvider.get();
    Clock clock = (Clock) dispatcherHolder.clock;
    ListenerSetBuilder navigationListenerBuilder = new ListenerSetBuilder<>(2);
    // Asks the dispatcher holder for job listeners given the current job runner. The navigation
    // provider's value is then added as one more entry on the secondary executor.
    Set jobListeners = dispatcherHolder.jobListeners(jobProvider.get());
    Objects.requireNonNull(jobListeners, "Cannot return null from a non-@Nullable @Provides method");
    navigationListenerBuilder.addAll(jobListeners);
    Navigation navigation = navigationProvider.get();
    BackgroundExecutor secondaryExecutor = ExecutorPool.SECONDARY;
    navigationListenerBuilder.add(new ListenerEntry<>(navigation, secondaryExecutor));
    ListenerSet navigationListenerSet = navigationListenerBuilder.build();
    NavigationListeners navigationListeners = new NavigationListeners(navigationListenerSet);
    RenderOptions renderOptions = (RenderOptions) dispatcherHolder.renderOptions;
    Objects.requireNonNull(renderOptions, "Cannot return null from a non-@Nullable @Provides method");
    PathResolver pathResolver = pathProvider.get();
    Telemetry telemetry = parentComponent.telemetryProvider.get();
    StateEmitter stateEmitter = stateStore.get();
    // Wraps the host state with context, clock, navigation listeners, render options, path
    // resolver, parent telemetry and state emitter.
    return new Host(hostState, context, clock, navigationListeners, renderOptions, pathResolver, telemetry,
        stateEmitter);
  }

  @Override
  public final StatusSnapshot statusSnapshot() {
    return new StatusSnapshot(loginProvider.get(), headerSnapshot.get(), contentProvider.get(), snapshotProvider.get(),
        routeRules.get(), appModule.displayStateProvider.get(), mediaPolicy.get(), policyProvider.get(),
        policyStore.get(), stateStore.get());
  }

  @Override
  public final FallbackSnapshot fallbackSnapshot() {
    return new FallbackSnapshot(loginProvider.get(), headerSnapshot.get(), contentProvider.get(),
        snapshotProvider.get(), routeRules.get(), appModule.displayStateProvider.get(), mediaPolicy.get(),
        policyProvider.get(), policyStore.get(), stateStore.get());
  }

  @Override
  public final MediaEmitter getSettings() {
    return mediaPolicy.get();
  }

  @Override
  public final LayoutQueue getQueue() {
    return layoutProvider.get();
  }

  @Override
  public final AppState getPolicy() {
    return appStateProvider.get();
  }

  @Override
  public final FilterEmitter getLayout() {
    return filterProvider.get();
  }

  @Override
  public final LoginEmitter getDisplay() {
    return loginProvider.get();
  }

  @Override
  public final ContentEmitter getLogger() {
    return contentProvider.get();
  }

  @Override
  public final CookieEmitter getCache() {
    return cookieSnapshot.get();
  }
}
