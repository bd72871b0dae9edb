/*
 * Wires an application object graph. The constructor builds Source objects from sources created on
 * earlier lines or supplied by AppModule, DataModule, NetworkModule and HostModule, and stores
 * them in fields. The other methods then call get on those fields to hand out values. Most
 * factories are wrapped in CachedSource unless they already are one, while some are stored bare.
 * Listener sets are gathered with SetBuilder from module-supplied sets and bindings plus bindings
 * built here, and each built set is passed to exactly one factory. createSession is the exception:
 * it assembles a Session by hand from module values and several sources.
 */
package app.di.component;

import android.content.Context;
import android.view.View;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

import clock.Clock;
import collect.SetBuilder;
import core.ClockConfig;
import core.HeaderFactory;
import core.TokenSettings;
import filter.FilterListener;
import logging.Logger;
import metrics.MetricsFactory;
import permission.events.PermissionListener;
import registry.Registry;
import render.Renderer;
import tasks.TaskRunners;
import transfer.TransferMonitor;

/** Dagger-generated implementation of {@link AppComponent}. */
public final class DaggerAppComponent extends AppComponent {
    /**
     * Supplies shared inputs such as executor, scheduler, logger, tracker, connectivity and
     * timeSource. The constructor reads them, and createSession also reads analytics from it
     * directly.
     */
    public final AppModule appModule;
    /**
     * Supplies the Android contexts, the listener sets and single listener bindings merged by the
     * SetBuilders, and the settings, profile and queryListener that createSession reads directly.
     */
    public final DataModule dataModule;
    /**
     * Created once in the constructor. The same instance is handed to RouteTableFactory,
     * ScopeFactory and CameraFactory, so all three work against one Store.
     */
    public final Store store;
    /**
     * Created once in the constructor and passed only to AccessFactory.
     */
    public final Registry registry;
    /**
     * Feeds networkSource, DispatchFactory and ResponseFactory. createSession also reads its
     * dispatch, network and name fields and calls createResponse on it, outside any Source.
     */
    public final NetworkModule provider;
    /**
     * Passed to many factories, such as the cache, view, file, log and binding factories.
     * createSession also reads its cache and state fields directly.
     */
    public final HostModule host;
    /**
     * Built once with a fixed argument and used only by the CookieFactory behind clockSource.
     */
    public final ClockConfig clockConfig;
    /**
     * Built once in the constructor and passed only to DispatcherFactory.
     */
    public final ThreadModule threadModule;
    /**
     * The most widely shared source: many factories below take it. createSession bypasses it and
     * reads provider.network directly.
     */
    public final Source<Network> networkSource;
    /**
     * Declared as a raw Source, so its element type is unchecked where RouteTableFactory and
     * ScopeFactory consume it.
     */
    public final Source tokenSource;
    public final Source<Binding<AuthListener>> routeTableSource;
    public final Source<Billing> billingSource;
    public final Source<JSONObject> configSource;
    public final Source<SessionData> sessionSource;
    public final Source<KeyStoreInfo> keyStoreSource;
    public final Source<Signer> signerSource;
    public final Source<Request> requestSource;
    /**
     * Holds a whole set of bindings, not a single one, so it is added to authBuilder's sets list
     * rather than its elements list.
     */
    public final Source<Set<Binding<AuthListener>>> cookieSource;
    public final Source<Cache> cacheSource;
    public final Source<Policy> policySource;
    public final Source<Binding<AuthListener>> accessSource;
    /**
     * The merged AuthListener bindings from authBuilder. Its only consumer is the ConfigFactory
     * behind authSource.
     */
    public final Source<Set<Binding<AuthListener>>> authListeners;
    public final Source<AuthState> authSource;
    public final Source<Headers> headerSource;
    public final Source<Binding<MetricsListener>> interceptorSource;
    public final Source<Dispatch> dispatchSource;
    public final Source<Response> responseSource;
    public final Source<Client> clientSource;
    public final Source<View> viewSource;
    public final Source<Upload> uploadSource;
    public final Source<Binding<MetricsListener>> extraInterceptorSource;
    public final Source<Dns> dnsSource;
    public final Source<CookieJar> cookieJarSource;
    public final Source<Binding<TimeoutListener>> proxySource;
    public final Source<Binding<TimeoutListener>> proxySelectorSource;
    public final Source<Binding<PingListener>> pingSource;
    public final Source<Set<Binding<PingListener>>> pingListeners;
    public final Source<PingCheck> pingCheckSource;
    public final Source<Binding<TimeoutListener>> hostSource;
    public final Source<Binding<TimeoutListener>> hostPolicySource;
    public final Source<Set<Binding<TimeoutListener>>> requestTimeoutSource;
    /**
     * Despite its name, this holds the merged TimeoutListener set from timeoutBuilder, which
     * TimeoutFactory turns into timeoutSource.
     */
    public final Source<Set<Binding<TimeoutListener>>> networkPolicySource;
    public final Source<Timeout> timeoutSource;
    public final Source<TimerState> timerSource;
    /**
     * A set-valued source built from host and timerSource. It joins metricsListeners as a whole
     * set, not as one element.
     */
    public final Source<Set<Binding<MetricsListener>>> fileSource;
    public final Source<LogConfig> logConfigSource;
    public final Source<View> fileViewSource;
    public final Source<LogWriter> logSource;
    public final Source<Binding<MetricsListener>> logInterceptorSource;
    public final Source<Set<Binding<MetricsListener>>> metricsListeners;
    public final Source<Metrics> metricsSource;
    public final Source<Binding<StatusListener>> retrySource;
    public final Source<Binding<StatusListener>> retryBackoffSource;
    public final Source<Binding<StatusListener>> retryPolicySource;
    public final Source<Set<Binding<StatusListener>>> statusListeners;
    public final Source<Status> statusSource;
    public final Source<LocaleState> localeSource;
    public final Source<Binding<LocaleState>> localeBinding;
    public final Source<Set<Binding<LocaleState>>> localeListeners;
    public final Source<Language> languageSource;
    public final Source<Binding<ThemeListener>> themeBinding;
    public final Source<Set<Binding<ThemeListener>>> themeListeners;
    public final Source<AnimationState> animationSource;
    public final Source<Binding<VibrationListener>> scopeSource;
    public final Source<Binding<VibrationListener>> vibrationBinding;
    public final Source<DataState> dataSource;
    public final Source<Binding<VibrationListener>> dataBinding;
    public final Source<Binding<VibrationListener>> hostDataBinding;
    public final Source<Set<Binding<VibrationListener>>> vibrationListeners;
    public final Source<Vibration> vibrationSource;
    public final Source<Sound> soundSource;
    public final Source<Binding<FilterListener>> cameraBinding;
    public final Source<Binding<FilterListener>> filterBinding;
    /**
     * A set-valued source, so it is added to filterBuilder's sets list, unlike the single bindings
     * beside it.
     */
    public final Source<Set<Binding<FilterListener>>> galleryPickSource;
    public final Source<Binding<FilterListener>> hostFilterBinding;
    public final Source<Set<Binding<FilterListener>>> filterListeners;
    public final Source<Filter> filterSource;
    public final Source<Set<Binding<PermissionListener>>> permissionListeners;
    public final Source<PermissionState> permissionSource;
    public final Source<Binding<NotificationListener>> permissionBinding;
    public final Source<Set<Binding<NotificationListener>>> permissionSet;
    public final Source<Set<Binding<NotificationListener>>> notificationListeners;
    public final Source<NotificationState> notificationSource;
    public final Source<Binding<SyncListener>> alarmBinding;
    public final Source<Binding<SyncListener>> syncBinding;
    public final Source<Set<Binding<SyncListener>>> reminderSet;
    public final Source<Set<Binding<SyncListener>>> syncListeners;
    public final Source<Sync> syncSource;
    public final Source<Binding<ScheduleListener>> scheduleBinding;
    public final Source<Set<Binding<ScheduleListener>>> scheduleListeners;
    public final Source<Schedule> scheduleSource;
    public final Source<Contact> contactSource;
    public final Source<Set<Binding<Contact>>> contactSet;
    public final Source<Set<Binding<Contact>>> contactListeners;
    public final Source<Account> accountSource;
    public final Source<Settings> settingsSource;
    public final Source<Wifi> wifiSource;
    public final Source<Binding<WifiListener>> wifiBinding;
    public final Source<Set<Binding<WifiListener>>> wifiListeners;
    public final Source<WifiState> wifiStateSource;
    public final Source<Set<Binding<BluetoothListener>>> bluetoothSet;
    public final Source<Set<Binding<BluetoothListener>>> bluetoothListeners;
    public final Source<LocationState> locationSource;
    public final Source<Dispatcher> dispatcherSource;
    public final Source<Clock> clockSource;
    public final Source<Binding<BatteryListener>> batteryBinding;
    public final Source<Set<Binding<BatteryListener>>> batteryListeners;
    public final Source<Battery> batterySource;
    public final Source<Power> powerSource;
    /**
     * Holds the source built from the same eleven inputs that createWidgetSnapshot reads one by
     * one.
     */
    public final Source<Widget> widgetSource;

    /**
     * Only assembles sources. No get is called here, so no factory is asked for a value during
     * construction. Each statement may use only what earlier statements produced; moving a factory
     * above one of its inputs would hand it an unassigned value.
     */
    public DaggerAppComponent(AppModule appModule, DataModule dataModule, NetworkModule provider, HostModule host) {
        this.appModule = appModule;
        this.dataModule = dataModule;
        // One Store and one Registry live for the component's lifetime and are shared by every
        // factory that takes them.
        store = new Store();
        registry = new Registry();
        this.provider = provider;
        this.host = host;
        // The argument is fixed here; its meaning lies inside ClockConfig.
        this.clockConfig = new ClockConfig(1);
        threadModule = new ThreadModule();
        // Stored bare, without a CachedSource wrapper, so each get goes straight to
        // NetworkSourceFactory.
        networkSource = new NetworkSourceFactory(provider);
        Source<Context> appContext = dataModule.appContext;
        Source<TokenSettings> tokenSettings = appModule.tokenSettings;
        // Needs appContext, networkSource and tokenSettings, so it must follow networkSource.
        Source tokenFactory = new TokenSourceFactory(appContext, networkSource, tokenSettings);
        Object unset = CachedSource.UNSET;
        // The wrapping rule used throughout. If the factory already is a CachedSource it is stored
        // as is, so it is never wrapped twice; otherwise the field holds a new CachedSource around
        // it. For a plain TokenSourceFactory the field ends up as a CachedSource around that
        // factory.
        tokenSource = !(tokenFactory instanceof CachedSource) ? new CachedSource<>(tokenFactory) : tokenFactory;
        // Depends on store and tokenSource, both assigned just above.
        Source routeTableFactory = new RouteTableFactory(store, tokenSource);
        routeTableSource = !(routeTableFactory instanceof CachedSource) ? new CachedSource<>(routeTableFactory) : routeTableFactory;
        Source<BillingConfig> billingConfig = appModule.billingConfig;
        BillingSourceFactory billingFactory = new BillingSourceFactory(billingConfig);
        // The cast to Object lets this instanceof compile even when BillingSourceFactory can never
        // be a CachedSource, because Java rejects instanceof between types that cannot convert.
        // The result follows the same rule as the negated form elsewhere.
        billingSource = (Object) billingFactory instanceof CachedSource ? billingFactory : new CachedSource<>(billingFactory);
        // ConfigFactory is built again for authSource with authListeners and a different trailing
        // number; the two instances are independent.
        Source configFactory = new ConfigFactory(networkSource, 0);
        configSource = !(configFactory instanceof CachedSource) ? new CachedSource<>(configFactory) : configFactory;
        Source<Tracker> tracker = appModule.tracker;
        Source<String> sessionTag = dataModule.sessionTag;
        Source sessionFactory = new SessionFactory(networkSource, tracker, configSource, sessionTag);
        sessionSource = !(sessionFactory instanceof CachedSource) ? new CachedSource<>(sessionFactory) : sessionFactory;
        Source<Context> context = dataModule.context;
        KeyStoreFactory keyStoreFactory = new KeyStoreFactory(context, sessionSource, 0);
        keyStoreSource = (Object) keyStoreFactory instanceof CachedSource ? keyStoreFactory : new CachedSource<>(keyStoreFactory);
        // One shared default setting passed into SignerFactory.
        SignerSetting signerSetting = SignerSettings.DEFAULT;
        SignerFactory signerFactory = new SignerFactory(sessionSource, billingSource, signerSetting, 0);
        signerSource = (Object) signerFactory instanceof CachedSource ? signerFactory : new CachedSource<>(signerFactory);
        Source<Executor> executor = appModule.executor;
        Source<Logger> logger = appModule.logger;
        // Depends on billingSource, keyStoreSource and signerSource. This is why billing, key
        // store and signer are all built before it.
        Source requestFactory = new RequestFactory(billingSource, keyStoreSource, executor, signerSource, logger, 0);
        requestSource = !(requestFactory instanceof CachedSource) ? new CachedSource<>(requestFactory) : requestFactory;
        TaskRunner taskRunner = TaskRunners.DEFAULT;
        Source cookieFactory = new CookieFactory(requestSource, taskRunner, configSource, 0);
        cookieSource = !(cookieFactory instanceof CachedSource) ? new CachedSource<>(cookieFactory) : cookieFactory;
        // cacheSource, policySource and accessSource form a chain. Each takes the one before it,
        // and none is wrapped, so each get goes straight to its factory.
        cacheSource = new CacheFactory(host);
        policySource = new PolicyFactory(cacheSource);
        accessSource = new AccessFactory(registry, policySource);
        int setCount = SetSources.count;
        // The arguments match what is added below: two single bindings (routeTableSource,
        // accessSource) and three sets (two module sets plus cookieSource). Keep them matching
        // when contributions change.
        SetBuilder authBuilder = new SetBuilder(2, 3);
        authBuilder.addSet(this.dataModule.primaryAuthListeners);
        authBuilder.addSet(this.dataModule.secondaryAuthListeners);
        ((List) authBuilder.elements).add(routeTableSource);
        ((List) authBuilder.sets).add(cookieSource);
        ((List) authBuilder.elements).add(accessSource);
        // The contributions are fixed at this point. Bindings added to authBuilder later would not
        // reach authListeners.
        authListeners = authBuilder.build();
        // The same class as configSource's factory, here fed the merged auth listener set instead
        // of networkSource.
        Source authFactory = new ConfigFactory(authListeners, 1);
        authSource = !(authFactory instanceof CachedSource) ? new CachedSource<>(authFactory) : authFactory;
        // A single shared HeaderFactory instance. headerSource is then passed to the interceptor,
        // proxy selector, ping, retry backoff, theme, filter binding and alarm factories.
        Source headerFactory = HeaderFactory.INSTANCE;
        headerSource = !(headerFactory instanceof CachedSource) ? new CachedSource<>(headerFactory) : headerFactory;
        // Each local like this reads the same appModule.executor field, so every consumer gets the
        // same executor Source.
        Source<Executor> interceptorExecutor = this.appModule.executor;
        Source interceptorFactory = new InterceptorFactory(headerSource, interceptorExecutor, 0);
        interceptorSource = !(interceptorFactory instanceof CachedSource) ? new CachedSource<>(interceptorFactory) : interceptorFactory;
        // Stored bare, as is responseSource. Both come straight from provider.
        dispatchSource = new DispatchFactory(provider);
        responseSource = new ResponseFactory(provider);
        Source<Connectivity> connectivity = this.appModule.connectivity;
        Source<TimeSource> timeSource = this.appModule.timeSource;
        // Needs responseSource from the line above, plus networkSource and two AppModule inputs.
        ClientFactory clientFactory = new ClientFactory(connectivity, timeSource, networkSource, responseSource, 2);
        clientSource = (Object) clientFactory instanceof CachedSource ? clientFactory : new CachedSource<>(clientFactory);
        // Stored bare, so every get of viewSource calls ViewFactory with host directly.
        viewSource = new ViewFactory(host, 1);
        Source<Context> uploadContext = this.dataModule.context;
        Source<Executor> uploadExecutor = this.appModule.executor;
        Source<ScheduledExecutorService> scheduler = this.appModule.scheduler;
        Source<UploadConfig> uploadConfig = this.dataModule.uploadConfig;
        Source<TaskQueue> taskQueue = this.appModule.taskQueue;
        Source<UploadPolicy> uploadPolicy = this.dataModule.uploadPolicy;
        Source<TransferMonitor> transferMonitor = this.appModule.transferMonitor;
        // Twelve positional arguments. Their order must follow UploadFactory's constructor, and
        // several share types (Source of Executor versus ScheduledExecutorService, two contexts'
        // worth of modules), so a swap may still compile.
        Source uploadFactory = new UploadFactory(uploadContext, taskRunner, uploadExecutor, scheduler, dispatchSource, networkSource, uploadConfig, clientSource, viewSource, taskQueue, uploadPolicy, transferMonitor);
        uploadSource = !(uploadFactory instanceof CachedSource) ? new CachedSource<>(uploadFactory) : uploadFactory;
        // Stored bare. It later joins metricsBuilder as a single binding.
        extraInterceptorSource = new ExtraInterceptorFactory(uploadSource, taskRunner, 1);
        Source<Context> dnsContext = this.dataModule.context;
        Source<Identity> identity = this.appModule.identity;
        Source<Storage> storage = this.appModule.storage;
        Source<Connectivity> dnsConnectivity = this.appModule.connectivity;
        // dnsSource and cookieJarSource both take dispatchSource and networkSource. They are built
        // before the proxy, retry, permission binding and schedule binding factories, which each
        // take them together.
        Source dnsFactory = new DnsFactory(dnsContext, identity, storage, dispatchSource, networkSource, dnsConnectivity);
        dnsSource = !(dnsFactory instanceof CachedSource) ? new CachedSource<>(dnsFactory) : dnsFactory;
        Source<Context> cookieJarContext = this.dataModule.context;
        Source<Identity> cookieJarIdentity = this.appModule.identity;
        Source<Connectivity> cookieJarConnectivity = this.appModule.connectivity;
        Source<TimeProvider> timeProvider = this.appModule.timeProvider;
        Source<String> cookieJarName = this.dataModule.cookieJarName;
        Source cookieJarFactory = new CookieJarFactory(cookieJarContext, cookieJarIdentity, dispatchSource, networkSource, cookieJarConnectivity, timeProvider, cookieJarName);
        cookieJarSource = !(cookieJarFactory instanceof CachedSource) ? new CachedSource<>(cookieJarFactory) : cookieJarFactory;
        // The triple (dnsSource, taskRunner, cookieJarSource) is passed the same way to
        // RetryFactory, PermissionBindingFactory and ScheduleBindingFactory.
        Source proxyFactory = new ProxyFactory(dnsSource, taskRunner, cookieJarSource);
        proxySource = !(proxyFactory instanceof CachedSource) ? new CachedSource<>(proxyFactory) : proxyFactory;
        Source<Executor> proxySelectorExecutor = this.appModule.executor;
        Source proxySelectorFactory = new ProxySelectorFactory(headerSource, proxySelectorExecutor, 0);
        // Uses the same headerSource and executor pair as the interceptor factory, but builds a
        // distinct ProxySelectorFactory.
        this.proxySelectorSource = !(proxySelectorFactory instanceof CachedSource) ? new CachedSource<>(proxySelectorFactory) : proxySelectorFactory;
        Source<Executor> pingExecutor = this.appModule.executor;
        Source pingFactory = new PingFactory(headerSource, pingExecutor, 0);
        pingSource = !(pingFactory instanceof CachedSource) ? new CachedSource<>(pingFactory) : pingFactory;
        // One element (pingSource) and one set (dataModule.pingListenerSet).
        SetBuilder pingBuilder = new SetBuilder(1, 1);
        pingBuilder.addSet(this.dataModule.pingListenerSet);
        ((List) pingBuilder.elements).add(pingSource);
        pingListeners = pingBuilder.build();
        // Consumes the merged ping listeners together with networkSource.
        Source pingCheckFactory = new PingCheckFactory(pingListeners, networkSource, 0);
        pingCheckSource = !(pingCheckFactory instanceof CachedSource) ? new CachedSource<>(pingCheckFactory) : pingCheckFactory;
        // Stored bare. Both hostSource and hostPolicySource are later added to timeoutBuilder as
        // single bindings.
        hostSource = new HostFactory(pingCheckSource, taskRunner, 0);
        hostPolicySource = new HostPolicyFactory(uploadSource, taskRunner, 0);
        // Set-valued, so it goes into timeoutBuilder's sets list.
        Source requestTimeoutFactory = new RequestTimeoutFactory(requestSource, taskRunner, configSource, 0);
        requestTimeoutSource = !(requestTimeoutFactory instanceof CachedSource) ? new CachedSource<>(requestTimeoutFactory) : requestTimeoutFactory;
        // Six elements: two module listeners, plus proxy, proxy selector, host and host policy.
        // Three sets: two module sets plus requestTimeoutSource.
        SetBuilder timeoutBuilder = new SetBuilder(6, 3);
        timeoutBuilder.addElement(this.dataModule.timeoutListener);
        timeoutBuilder.addElement(this.dataModule.extraTimeoutListener);
        timeoutBuilder.addSet(this.dataModule.timeoutListenerSet);
        timeoutBuilder.addSet(this.dataModule.extraTimeoutListenerSet);
        ((List) timeoutBuilder.elements).add(proxySource);
        ((List) timeoutBuilder.elements).add(this.proxySelectorSource);
        ((List) timeoutBuilder.elements).add(hostSource);
        ((List) timeoutBuilder.elements).add(hostPolicySource);
        ((List) timeoutBuilder.sets).add(requestTimeoutSource);
        // The only consumer of this set is the TimeoutFactory on the next line.
        this.networkPolicySource = timeoutBuilder.build();
        TimeoutFactory timeoutFactory = new TimeoutFactory(this.networkPolicySource, 0);
        this.timeoutSource = (Object) timeoutFactory instanceof CachedSource ? timeoutFactory : new CachedSource<>(timeoutFactory);
        Source<ScheduledExecutorService> timerScheduler = this.appModule.scheduler;
        Source timerFactory = new TimerFactory(this.timeoutSource, networkSource, timerScheduler, taskRunner, 0);
        timerSource = !(timerFactory instanceof CachedSource) ? new CachedSource<>(timerFactory) : timerFactory;
        // Set-valued; it joins metricsBuilder's sets list.
        fileSource = new FileFactory(host, timerSource);
        Source<Context> logConfigContext = this.dataModule.context;
        Source<Environment> environment = this.dataModule.environment;
        logConfigSource = new LogConfigFactory(host, logConfigContext, environment);
        fileViewSource = new FileViewFactory(host);
        Source<Context> logContext = this.dataModule.context;
        Source<LogStore> logStore = this.appModule.logStore;
        Source<Device> device = this.dataModule.device;
        // Needs logConfigSource and fileViewSource, which are assigned just above.
        Source logFactory = new LogFactory(logConfigSource, logContext, logStore, fileViewSource, device);
        this.logSource = !(logFactory instanceof CachedSource) ? new CachedSource<>(logFactory) : logFactory;
        // Stored bare. It wraps logSource with host and the runner and becomes a single metrics
        // binding.
        this.logInterceptorSource = new LogInterceptorFactory(host, this.logSource, taskRunner, 0);
        // Five elements: two module listeners, interceptorSource, extraInterceptorSource and
        // logInterceptorSource. Three sets: two module sets and fileSource. addElement and addSet
        // calls are interleaved here, but each still lands in its own kind.
        SetBuilder metricsBuilder = new SetBuilder(5, 3);
        metricsBuilder.addElement(this.dataModule.metricsListener);
        metricsBuilder.addSet(this.dataModule.metricsListenerSet);
        metricsBuilder.addSet(this.dataModule.extraMetricsListenerSet);
        metricsBuilder.addElement(this.dataModule.extraMetricsListener);
        metricsBuilder.addElement(interceptorSource);
        metricsBuilder.addElement(extraInterceptorSource);
        ((List) metricsBuilder.sets).add(fileSource);
        ((List) metricsBuilder.elements).add(this.logInterceptorSource);
        this.metricsListeners = metricsBuilder.build();
        // metricsSource is consumed again later by SoundFactory, WifiFactory, PowerFactory and
        // WidgetFactory.
        Source metricsFactory = new MetricsFactory(this.metricsListeners, 2);
        metricsSource = !(metricsFactory instanceof CachedSource) ? new CachedSource<>(metricsFactory) : metricsFactory;
        Source retryFactory = new RetryFactory(dnsSource, taskRunner, cookieJarSource);
        retrySource = !(retryFactory instanceof CachedSource) ? new CachedSource<>(retryFactory) : retryFactory;
        Source<Executor> retryExecutor = this.appModule.executor;
        Source retryBackoffFactory = new RetryBackoffFactory(headerSource, retryExecutor);
        retryBackoffSource = !(retryBackoffFactory instanceof CachedSource) ? new CachedSource<>(retryBackoffFactory) : retryBackoffFactory;
        retryPolicySource = new RetryPolicyFactory(uploadSource, taskRunner, 0);
        // Five elements: two module listeners plus the retry, backoff and policy bindings. Two
        // sets, both from dataModule.
        SetBuilder statusBuilder = new SetBuilder(5, 2);
        statusBuilder.addElement(this.dataModule.statusListener);
        statusBuilder.addElement(this.dataModule.extraStatusListener);
        statusBuilder.addSet(this.dataModule.statusListenerSet);
        statusBuilder.addSet(this.dataModule.extraStatusListenerSet);
        ((List) statusBuilder.elements).add(retrySource);
        ((List) statusBuilder.elements).add(retryBackoffSource);
        ((List) statusBuilder.elements).add(retryPolicySource);
        statusListeners = statusBuilder.build();
        // statusSource is read by PowerFactory, WidgetFactory, getStatus and createWidgetSnapshot.
        Source statusFactory = new StatusFactory(statusListeners);
        statusSource = !(statusFactory instanceof CachedSource) ? new CachedSource<>(statusFactory) : statusFactory;
        Source<TimeSource> localeTimeSource = this.appModule.timeSource;
        Source localeFactory = new LocaleFactory(networkSource, localeTimeSource, 0);
        localeSource = !(localeFactory instanceof CachedSource) ? new CachedSource<>(localeFactory) : localeFactory;
        // KeyStoreFactory is reused here with localeSource, the runner and a different trailing
        // number. It is stored bare as a LocaleState binding.
        localeBinding = new KeyStoreFactory(localeSource, taskRunner, 1);
        // One element (localeBinding) and one set (dataModule.localeListenerSet).
        SetBuilder localeBuilder = new SetBuilder(1, 1);
        localeBuilder.addSet(this.dataModule.localeListenerSet);
        ((List) localeBuilder.elements).add(localeBinding);
        localeListeners = localeBuilder.build();
        Source languageFactory = new LanguageFactory(localeListeners, 1);
        languageSource = !(languageFactory instanceof CachedSource) ? new CachedSource<>(languageFactory) : languageFactory;
        Source<Executor> themeExecutor = this.appModule.executor;
        Source themeFactory = new ThemeFactory(headerSource, themeExecutor, 0);
        // Wrapped like the other header-and-executor factories, then used as the single theme
        // binding.
        themeBinding = !(themeFactory instanceof CachedSource) ? new CachedSource<>(themeFactory) : themeFactory;
        SetBuilder themeBuilder = new SetBuilder(1, 1);
        themeBuilder.addSet(this.dataModule.themeListenerSet);
        ((List) themeBuilder.elements).add(themeBinding);
        themeListeners = themeBuilder.build();
        // Consumes the merged theme listeners. animationSource later feeds PowerFactory,
        // WidgetFactory and createWidgetSnapshot.
        Source animationFactory = new AnimationFactory(themeListeners);
        animationSource = !(animationFactory instanceof CachedSource) ? new CachedSource<>(animationFactory) : animationFactory;
        ScopeFactory scopeFactory = new ScopeFactory(store, tokenSource, 0);
        scopeSource = (Object) scopeFactory instanceof CachedSource ? scopeFactory : new CachedSource<>(scopeFactory);
        vibrationBinding = new VibrationBindingFactory(uploadSource, taskRunner);
        Source<Context> dataContext = this.dataModule.context;
        Source<Tracker> dataTracker = this.appModule.tracker;
        Source<Device> dataDevice = this.dataModule.device;
        DataFactory dataFactory = new DataFactory(dataContext, cacheSource, networkSource, dataTracker, dataDevice);
        dataSource = (Object) dataFactory instanceof CachedSource ? dataFactory : new CachedSource<>(dataFactory);
        // PingFactory is reused with host and dataSource. This instance is separate from
        // pingSource's factory and stored bare.
        dataBinding = new PingFactory(host, dataSource);
        Source<Context> hostDataContext = this.dataModule.appContext;
        Source<Tracker> hostDataTracker = this.appModule.tracker;
        Source<Environment> hostDataEnvironment = this.dataModule.environment;
        // Stored bare, built from host, the app context, the tracker, networkSource and the
        // environment.
        hostDataBinding = new HostDataFactory(host, hostDataContext, hostDataTracker, networkSource, hostDataEnvironment);
        // Eight elements: four module listeners plus scope, vibration, data and host data
        // bindings. Three sets, all from dataModule. The fourth module listener is added after the
        // sets but still counts as an element.
        SetBuilder vibrationBuilder = new SetBuilder(8, 3);
        vibrationBuilder.addElement(this.dataModule.vibrationListener);
        vibrationBuilder.addElement(this.dataModule.secondVibrationListener);
        vibrationBuilder.addElement(this.dataModule.thirdVibrationListener);
        vibrationBuilder.addSet(this.dataModule.vibrationListenerSet);
        vibrationBuilder.addSet(this.dataModule.secondVibrationListenerSet);
        vibrationBuilder.addSet(this.dataModule.thirdVibrationListenerSet);
        vibrationBuilder.addElement(this.dataModule.fourthVibrationListener);
        ((List) vibrationBuilder.elements).add(scopeSource);
        ((List) vibrationBuilder.elements).add(vibrationBinding);
        ((List) vibrationBuilder.elements).add(dataBinding);
        ((List) vibrationBuilder.elements).add(hostDataBinding);
        vibrationListeners = vibrationBuilder.build();
        Source vibrationFactory = new VibrationFactory(vibrationListeners, 1);
        vibrationSource = !(vibrationFactory instanceof CachedSource) ? new CachedSource<>(vibrationFactory) : vibrationFactory;
        // Depends only on metricsSource. soundSource feeds CameraFactory and createSession.
        Source soundFactory = new SoundFactory(metricsSource);
        soundSource = !(soundFactory instanceof CachedSource) ? new CachedSource<>(soundFactory) : soundFactory;
        cameraBinding = new CameraFactory(store, soundSource, 1);
        Source<Executor> filterExecutor = this.appModule.executor;
        Source filterBindingFactory = new FilterBindingFactory(headerSource, filterExecutor, 0);
        filterBinding = !(filterBindingFactory instanceof CachedSource) ? new CachedSource<>(filterBindingFactory) : filterBindingFactory;
        TaskRunner runner;
        // Assigns the shared taskRunner to runner inside the argument list. From here on runner
        // and taskRunner are the same object.
        Source galleryPickFactory = new GalleryPickFactory(requestSource, runner = taskRunner, configSource);
        galleryPickSource = !(galleryPickFactory instanceof CachedSource) ? new CachedSource<>(galleryPickFactory) : galleryPickFactory;
        hostFilterBinding = new HostFilterFactory(host, dataSource);
        // Three elements: camera, filter and host filter bindings. Two sets: the module set and
        // galleryPickSource.
        SetBuilder filterBuilder = new SetBuilder(3, 2);
        filterBuilder.addSet(this.dataModule.filterListenerSet);
        ((List) filterBuilder.elements).add(cameraBinding);
        ((List) filterBuilder.elements).add(filterBinding);
        ((List) filterBuilder.sets).add(galleryPickSource);
        ((List) filterBuilder.elements).add(hostFilterBinding);
        filterListeners = filterBuilder.build();
        // filterSource is read by SettingsFactory, PowerFactory, WidgetFactory, getFilter and
        // createWidgetSnapshot.
        Source filterFactory = new FilterFactory(filterListeners, 0);
        filterSource = !(filterFactory instanceof CachedSource) ? new CachedSource<>(filterFactory) : filterFactory;
        // No single bindings, only the module's permission set. Its result is thus exactly what
        // dataModule contributes.
        SetBuilder permissionBuilder = new SetBuilder(0, 1);
        permissionBuilder.addSet(this.dataModule.permissionListenerSet);
        permissionListeners = permissionBuilder.build();
        Source permissionFactory = new PermissionFactory(permissionListeners);
        permissionSource = !(permissionFactory instanceof CachedSource) ? new CachedSource<>(permissionFactory) : permissionFactory;
        // Uses the same dns, runner and cookieJar triple as the proxy and retry factories.
        Source permissionBindingFactory = new PermissionBindingFactory(dnsSource, runner, cookieJarSource);
        permissionBinding = !(permissionBindingFactory instanceof CachedSource) ? new CachedSource<>(permissionBindingFactory) : permissionBindingFactory;
        // Set-valued; it goes into notificationBuilder's sets list.
        permissionSet = new PermissionSetFactory(host, timerSource, 2);
        // Unlike most builders here, this one takes nothing from dataModule: just one binding and
        // one set built above.
        SetBuilder notificationBuilder = new SetBuilder(1, 1);
        ((List) notificationBuilder.elements).add(permissionBinding);
        ((List) notificationBuilder.sets).add(permissionSet);
        notificationListeners = notificationBuilder.build();
        Source notificationFactory = new NotificationFactory(notificationListeners);
        notificationSource = !(notificationFactory instanceof CachedSource) ? new CachedSource<>(notificationFactory) : notificationFactory;
        Source<Executor> alarmExecutor = this.appModule.executor;
        Source alarmFactory = new AlarmFactory(headerSource, alarmExecutor, 0);
        alarmBinding = !(alarmFactory instanceof CachedSource) ? new CachedSource<>(alarmFactory) : alarmFactory;
        syncBinding = new SyncBindingFactory(uploadSource, runner, 0);
        reminderSet = new ReminderSetFactory(host, timerSource);
        // Two elements (alarm and sync bindings) and two sets (the module set and reminderSet).
        SetBuilder syncBuilder = new SetBuilder(2, 2);
        syncBuilder.addSet(this.dataModule.syncListenerSet);
        ((List) syncBuilder.elements).add(alarmBinding);
        ((List) syncBuilder.elements).add(syncBinding);
        ((List) syncBuilder.sets).add(reminderSet);
        this.syncListeners = syncBuilder.build();
        // Stored bare. syncSource is passed into ScheduleFactory below.
        syncSource = new SyncFactory(this.syncListeners);
        Source scheduleBindingFactory = new ScheduleBindingFactory(dnsSource, runner, cookieJarSource);
        scheduleBinding = !(scheduleBindingFactory instanceof CachedSource) ? new CachedSource<>(scheduleBindingFactory) : scheduleBindingFactory;
        // A single binding and no sets, so scheduleListeners contains only scheduleBinding.
        SetBuilder scheduleBuilder = new SetBuilder(1, 0);
        ((List) scheduleBuilder.elements).add(scheduleBinding);
        scheduleListeners = scheduleBuilder.build();
        Source<ScheduledExecutorService> scheduleScheduler = this.appModule.scheduler;
        // Takes syncSource and scheduleListeners, so both must be built first.
        Source scheduleFactory = new ScheduleFactory(syncSource, scheduleListeners, runner, scheduleScheduler);
        scheduleSource = !(scheduleFactory instanceof CachedSource) ? new CachedSource<>(scheduleFactory) : scheduleFactory;
        // Takes authSource, the same source getAuthState returns.
        Source contactFactory = new ContactFactory(authSource, 2);
        contactSource = !(contactFactory instanceof CachedSource) ? new CachedSource<>(contactFactory) : contactFactory;
        contactSet = new ContactSetFactory(contactSource, 1);
        // Only contactSet is contributed, so contactListeners comes wholly from ContactSetFactory.
        SetBuilder contactBuilder = new SetBuilder(0, 1);
        ((List) contactBuilder.sets).add(contactSet);
        this.contactListeners = contactBuilder.build();
        Source accountFactory = new AccountFactory(this.contactListeners, 2);
        this.accountSource = !(accountFactory instanceof CachedSource) ? new CachedSource<>(accountFactory) : accountFactory;
        Source settingsFactory = new SettingsFactory(filterSource, this.accountSource, 1);
        settingsSource = !(settingsFactory instanceof CachedSource) ? new CachedSource<>(settingsFactory) : settingsFactory;
        Source wifiFactory = new WifiFactory(metricsSource, networkSource, 0);
        wifiSource = !(wifiFactory instanceof CachedSource) ? new CachedSource<>(wifiFactory) : wifiFactory;
        // Stored bare, then used as the only wifi binding.
        wifiBinding = new WifiBindingFactory(host, wifiSource);
        SetBuilder wifiBuilder = new SetBuilder(1, 0);
        ((List) wifiBuilder.elements).add(wifiBinding);
        this.wifiListeners = wifiBuilder.build();
        // TimeoutFactory is reused with the wifi listener set and a different trailing number. The
        // result backs wifiStateSource, not timeoutSource.
        Source wifiStateFactory = new TimeoutFactory(this.wifiListeners, 1);
        this.wifiStateSource = !(wifiStateFactory instanceof CachedSource) ? new CachedSource<>(wifiStateFactory) : wifiStateFactory;
        Source bluetoothSetFactory = new BluetoothSetFactory(requestSource, runner, configSource);
        this.bluetoothSet = !(bluetoothSetFactory instanceof CachedSource) ? new CachedSource<>(bluetoothSetFactory) : bluetoothSetFactory;
        // Two sets and no elements: the module set plus bluetoothSet.
        SetBuilder bluetoothBuilder = new SetBuilder(0, 2);
        bluetoothBuilder.addSet(this.dataModule.bluetoothListenerSet);
        ((List) bluetoothBuilder.sets).add(this.bluetoothSet);
        bluetoothListeners = bluetoothBuilder.build();
        Source<Context> locationContext = this.dataModule.appContext;
        // SignerFactory is reused here with the app context, the bluetooth listeners and
        // networkSource. It is separate from signerSource's factory.
        SignerFactory locationFactory = new SignerFactory(locationContext, bluetoothListeners, networkSource, 1);
        locationSource = (Object) locationFactory instanceof CachedSource ? locationFactory : new CachedSource<>(locationFactory);
        Source<Context> dispatcherContext = this.dataModule.appContext;
        Source<Tracker> dispatcherTracker = this.appModule.tracker;
        Source<Renderer> renderer = this.appModule.renderer;
        // The only place threadModule is used.
        Source dispatcherFactory = new DispatcherFactory(threadModule, dispatcherContext, dispatcherTracker, networkSource, renderer);
        dispatcherSource = !(dispatcherFactory instanceof CachedSource) ? new CachedSource<>(dispatcherFactory) : dispatcherFactory;
        Source<Context> clockContext = this.dataModule.appContext;
        // CookieFactory is reused with clockConfig, the app context and dispatcherSource. It is
        // separate from cookieSource's factory.
        CookieFactory clockFactory = new CookieFactory(this.clockConfig, clockContext, dispatcherSource);
        clockSource = (Object) clockFactory instanceof CachedSource ? clockFactory : new CachedSource<>(clockFactory);
        Source<Executor> batteryExecutor = this.appModule.executor;
        // ScopeFactory is reused with host and an executor, stored bare as the battery binding.
        batteryBinding = new ScopeFactory(host, batteryExecutor, 1);
        SetBuilder batteryBuilder = new SetBuilder(1, 1);
        batteryBuilder.addSet(this.dataModule.batteryListenerSet);
        ((List) batteryBuilder.elements).add(batteryBinding);
        this.batteryListeners = batteryBuilder.build();
        // AccountFactory is reused with the battery listener set and a different trailing number.
        AccountFactory batteryFactory = new AccountFactory(this.batteryListeners, 1);
        batterySource = (Object) batteryFactory instanceof CachedSource ? batteryFactory : new CachedSource<>(batteryFactory);
        Source<ViewConfig> viewConfig = this.dataModule.viewConfig;
        Source<DisplayState> displayState = this.dataModule.displayState;
        Source<Executor> powerExecutor = this.appModule.executor;
        Source<TaskQueue> powerTaskQueue = this.appModule.taskQueue;
        Source<Connectivity> powerConnectivity = this.appModule.connectivity;
        Source<TimeSource> powerTimeSource = this.appModule.timeSource;
        Source<Storage> powerStorage = this.appModule.storage;
        Source<TimeProvider> powerTimeProvider = this.appModule.timeProvider;
        // Seventeen positional arguments taken from sources built throughout the constructor, so
        // this has to be one of the last steps. Several arguments share a Source type, so their
        // order must follow PowerFactory's constructor exactly.
        Source powerFactory = new PowerFactory(statusSource, metricsSource, viewConfig, filterSource, displayState, powerExecutor, locationSource, requestSource, clockSource, dispatcherSource, powerTaskQueue, batterySource, powerConnectivity, powerTimeSource, powerStorage, powerTimeProvider, animationSource);
        this.powerSource = !(powerFactory instanceof CachedSource) ? new CachedSource<>(powerFactory) : powerFactory;
        Source<DisplayState> widgetDisplayState = this.dataModule.displayState;
        // Takes the same eleven sources, in the same order, that createWidgetSnapshot resolves
        // with get. The difference is that createWidgetSnapshot produces values right away, while
        // this factory receives the sources themselves.
        Source widgetFactory = new WidgetFactory(statusSource, animationSource, this.timeoutSource, metricsSource, vibrationSource, scheduleSource, widgetDisplayState, permissionSource, filterSource, this.wifiStateSource, notificationSource);
        widgetSource = !(widgetFactory instanceof CachedSource) ? new CachedSource<>(widgetFactory) : widgetFactory;
    }

    /**
     * Assembles a Session directly instead of through a stored Source. It combines provider
     * values, HostModule fields, DataModule and AppModule values, and the auth, vibration, header,
     * timer, log, schedule and sound sources. Each call builds new ProfileRequest, ListenerGroup,
     * Pipeline and TimerGroup objects, and a new Session.
     */
    @Override
    public final Session createSession() {
        // Provider values are read as fields and checked for null with the standard message. A
        // null dispatch or network throws NullPointerException before anything else is built.
        Dispatch dispatch = (Dispatch) this.provider.dispatch;
        Objects.requireNonNull(dispatch, "Cannot return null from a non-@Nullable @Provides method");
        Network network = (Network) this.provider.network;
        Objects.requireNonNull(network, "Cannot return null from a non-@Nullable @Provides method");
        AuthState authState = authSource.get();
        Vibration vibration = vibrationSource.get();
        RuntimeInfo runtimeInfo = dataModule.settings.runtimeInfo;
        Network requestNetwork = (Network) this.provider.network;
        Objects.requireNonNull(requestNetwork, "Cannot return null from a non-@Nullable @Provides method");
        String name = this.provider.name;
        Profile profile = dataModule.profile.get();
        // A Response is created on every call through provider, not through responseSource.
        Response response = this.provider.createResponse();
        ProfileRequest profileRequest = new ProfileRequest(requestNetwork, name, profile, response);
        Headers headers = headerSource.get();
        int count = FrozenSet.count;
        // Starts from the listeners in dataModule.settings, then adds the query listener bound to
        // the PRIMARY target. The builder is given 2 here.
        FrozenSetBuilder listenerBuilder = new FrozenSetBuilder<>(2);
        listenerBuilder.addAll(dataModule.settings.listeners);
        QueryListener queryListener = dataModule.queryListener.get();
        ExecutionTarget primaryTarget = ExecutionTargets.PRIMARY;
        // PRIMARY is checked for null before it goes into the Binding.
        Objects.requireNonNull(primaryTarget, "Cannot return null from a non-@Nullable @Provides method");
        listenerBuilder.add(new Binding<>(queryListener, primaryTarget));
        FrozenSet listeners = listenerBuilder.build();
        ListenerGroup listenerGroup = new ListenerGroup(listeners);
        // Pipeline takes its eight arguments positionally; dispatch and network come from
        // provider, not from dispatchSource or networkSource.
        Pipeline pipeline = new Pipeline(dispatch, network, authState, vibration, runtimeInfo, profileRequest, headers, listenerGroup);
        Context context = dataModule.appContext.get();
        BaseHostModule baseHost = this.host;
        // Reads host's cache and state through the BaseHostModule type. Only hostState gets the
        // null check.
        Cache cache = (Cache) baseHost.cache;
        HostState hostState = (HostState) baseHost.state;
        Objects.requireNonNull(hostState, "Cannot return null from a non-@Nullable @Provides method");
        FrozenSetBuilder timerBuilder = new FrozenSetBuilder<>(2);
        HostModule timerHost = this.host;
        TimerState timerState = timerSource.get();
        Objects.requireNonNull(timerHost);
        ExecutionTarget secondaryTarget = ExecutionTargets.SECONDARY;
        // The timer state is bound to the SECONDARY target and wrapped in a one-element set, then
        // added alongside the log writer, which uses the same target.
        Set set = Collections.singleton(new Binding<>(timerState, secondaryTarget));
        Objects.requireNonNull(set, "Cannot return null from a non-@Nullable @Provides method");
        timerBuilder.addAll(set);
        LogWriter logWriter = logSource.get();
        timerBuilder.add(new Binding<>(logWriter, secondaryTarget));
        // The frozen set holds exactly the two SECONDARY bindings: timer state and log writer.
        FrozenSet timers = timerBuilder.build();
        TimerGroup timerGroup = new TimerGroup(timers);
        Schedule schedule = scheduleSource.get();
        ViewConfig viewConfig = dataModule.viewConfig.get();
        Sound sound = soundSource.get();
        Network sessionNetwork = (Network) this.provider.network;
        Objects.requireNonNull(sessionNetwork, "Cannot return null from a non-@Nullable @Provides method");
        Analytics analytics = appModule.analytics.get();
        // Session takes ten positional arguments. The network passed here is the third provider
        // read, not the one inside the pipeline.
        return new Session(pipeline, context, cache, hostState, timerGroup, schedule, viewConfig, sound, sessionNetwork, analytics);
    }

    /**
     * Builds a fresh WidgetSnapshot by calling get on each of the eleven sources fed to
     * WidgetFactory, in the same order. Display state comes straight from dataModule.
     */
    @Override
    public final WidgetSnapshot createWidgetSnapshot() {
        return new WidgetSnapshot(statusSource.get(), animationSource.get(), timeoutSource.get(), metricsSource.get(), vibrationSource.get(), scheduleSource.get(), dataModule.displayState.get(), permissionSource.get(), filterSource.get(), wifiStateSource.get(), notificationSource.get());
    }

    /**
     * Each accessor from here down returns the result of get on one stored source; any reuse
     * between calls depends on that source.
     */
    @Override
    public final Filter getFilter() {
        return filterSource.get();
    }

    /**
     * Despite the method name, this returns the Settings produced by settingsSource, built from
     * filterSource and accountSource.
     */
    @Override
    public final Settings getDiagnosticSnapshot() {
        return settingsSource.get();
    }

    @Override
    public final WifiState getWifiState() {
        return wifiStateSource.get();
    }

    /**
     * Returns the Power value from powerSource, the seventeen-input factory.
     */
    @Override
    public final Power getRequestHelper() {
        return powerSource.get();
    }

    @Override
    public final Widget getWidget() {
        return widgetSource.get();
    }

    /**
     * Shares authSource with ContactFactory and createSession.
     */
    @Override
    public final AuthState getAuthState() {
        return authSource.get();
    }

    @Override
    public final Metrics getMetrics() {
        return metricsSource.get();
    }

    @Override
    public final Status getStatus() {
        return statusSource.get();
    }

    /**
     * Returns timeoutSource, built from the merged timeout listener set, not wifiStateSource,
     * which comes from another TimeoutFactory.
     */
    @Override
    public final Timeout getTimeout() {
        return timeoutSource.get();
    }
}
