/*
 * Builds the app's Retrofit service objects from one shared OkHttp client builder, one Gson and
 * one Retrofit builder. Gson picks the concrete class of polymorphic content from a type field,
 * drops @LocalOnly fields and uses the project's own adapters for dates, booleans, numbers and
 * Search.Data. Three Retrofit instances are built in declaration order from the same mutable
 * builders, and each keeps the timeouts set just before its own build. Callers go through
 * createService, which picks one of the three by its flags and returns a proxy for the given
 * interface.
 */
package com.lanbelor.acropolis.mobile.api;

import android.os.Build;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanbelor.acropolis.mobile.network.RxCallAdapterFactory;
import com.lanbelor.acropolis.mobile.model.adapter.BooleanAdapter;
import com.lanbelor.acropolis.mobile.model.adapter.DateAdapter;
import com.lanbelor.acropolis.mobile.model.adapter.LocalOnly;
import com.lanbelor.acropolis.mobile.model.adapter.NumberAdapters;
import com.lanbelor.acropolis.mobile.model.adapter.RuntimeTypeAdapterFactory;
import com.lanbelor.acropolis.mobile.model.adapter.SearchDataDeserializer;
import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.Knowledge;
import com.lanbelor.acropolis.mobile.model.data.OpenClass;
import com.lanbelor.acropolis.mobile.model.data.Search;
import com.lanbelor.acropolis.mobile.model.data.Talk;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import okhttp3.logging.HttpLoggingInterceptor as LoggingInterceptor;
import com.lanbelor.acropolis.mobile.extensions.disableHostnameVerify;
import com.lanbelor.acropolis.mobile.extensions.disableSslTrustCheck;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.Date;
import java.util.concurrent.TimeUnit;

object ApiFactory {
    /**
     * Added after the optional logging interceptor, so logging runs first in the chain and sees
     * each request before converterFactory does; all three clients share it.
     */
    private val converterFactory: AuthInterceptor = AuthInterceptor()
    /**
     * One mutable builder shared by all three clients: whatever is set on it carries into every
     * later build() until it is set again.
     */
    private val httpClient: OkHttpClient.Builder = OkHttpClient.Builder().apply {
        // Read once, when the object is first initialised, so turning debug logging on later does
        // not add this interceptor.
        if (DebugLog.instance.isEnabled()) {
            addInterceptor(LoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
        }
    }.configureClient().addInterceptor(converterFactory)

    /**
     * Chooses the OpenClass.Content subclass from the "type" field, for example {"type":"pdf"}
     * decodes as OpenClass.Pdf.
     */
    private val openClassTypeAdapterFactory = RuntimeTypeAdapterFactory.of(OpenClass.Content::class.java, "type", true)
        .registerSubtype(OpenClass.Text::class.java, "text")
        .registerSubtype(OpenClass.Image::class.java, "image")
        .registerSubtype(OpenClass.Vod::class.java, "vod")
        .registerSubtype(OpenClass.Sound::class.java, "sound")
        .registerSubtype(OpenClass.Youtube::class.java, "youtube")
        .registerSubtype(OpenClass.Link::class.java, "link")
        .registerSubtype(OpenClass.Pdf::class.java, "pdf")
        .registerSubtype(OpenClass.Division::class.java, "division")

    /**
     * Same scheme keyed on "classType": "O" gives OpenClass, "K" gives Knowledge and "T" gives
     * Talk. Both factories go into one Gson, so the content items of an OpenClass found in an
     * AcroContent list are also resolved.
     */
    private val acroContentTypeAdapterFactory = RuntimeTypeAdapterFactory.of(AcroContent::class.java, "classType", true)
        .registerSubtype(OpenClass::class.java, "O")
        .registerSubtype(Knowledge::class.java, "K")
        .registerSubtype(Talk::class.java, "T")

    /**
     * Each number type and Boolean is registered twice, as the primitive class and as the boxed
     * javaObjectType, because Gson matches adapters by exact type and nullable Kotlin fields
     * compile to the boxed type.
     */
    private val gson: Gson = GsonBuilder()
        .setExclusionStrategies(object : ExclusionStrategy{
            override fun shouldSkipClass(clazz: Class<*>): Boolean = false

            // Applies in both directions: such fields are neither written to request bodies nor
            // filled from responses.
            override fun shouldSkipField(f: FieldAttributes): Boolean =
                f.getAnnotation(LocalOnly::class.java) != null
        })
        .registerTypeAdapterFactory(openClassTypeAdapterFactory)
        .registerTypeAdapterFactory(acroContentTypeAdapterFactory)
        .registerTypeAdapter(Date::class.java, DateAdapter())
        .registerTypeAdapter(Boolean::class.java, BooleanAdapter())
        .registerTypeAdapter(Boolean::class.javaObjectType, BooleanAdapter())
        .registerTypeAdapter(Int::class.java, NumberAdapters.factory.intAdapter())
        .registerTypeAdapter(Int::class.javaObjectType, NumberAdapters.factory.intAdapter())
        .registerTypeAdapter(Long::class.java, NumberAdapters.factory.longAdapter())
        .registerTypeAdapter(Long::class.javaObjectType, NumberAdapters.factory.longAdapter())
        .registerTypeAdapter(Float::class.java, NumberAdapters.factory.floatAdapter())
        .registerTypeAdapter(Float::class.javaObjectType, NumberAdapters.factory.floatAdapter())
        .registerTypeAdapter(Double::class.java, NumberAdapters.factory.doubleAdapter())
        .registerTypeAdapter(Double::class.javaObjectType, NumberAdapters.factory.doubleAdapter())
        .registerTypeAdapter(Search.Data::class.java, SearchDataDeserializer())
        .create()

    /**
     * Shared like httpClient: each Retrofit below sets baseUrl and client on this same builder and
     * then builds. The call adapter factory is what lets service methods return Observable and
     * Single.
     */
    private val retrofitBuilder: Retrofit.Builder = Retrofit.Builder()
        .addCallAdapterFactory(RxCallAdapterFactory.Companion.create())
        .addConverterFactory(GsonConverterFactory.create(gson))

    /**
     * The instances differ only in the connect and read timeouts: 10 s here, 5 min for
     * longTimeoutRetrofit, 10 s for timeoutRetrofit.
     */
    /**
     * The API server's address: the system property acropolis.api.url when set, else the
     * production server.
     */
    private val baseUrl = System.getProperty("acropolis.api.url", "https://api.example")

    /**
     * Declaration order matters: this client is built while httpClient holds 10 s, and the 5 min
     * set next for longTimeoutRetrofit does not reach a client that is already built.
     */
    private val retrofit: Retrofit = retrofitBuilder.baseUrl(baseUrl)
        .client(httpClient.connectTimeout(10L, TimeUnit.SECONDS).readTimeout(10L, TimeUnit.SECONDS).build()).build()

    private val longTimeoutRetrofit: Retrofit = retrofitBuilder.baseUrl(baseUrl)
        .client(httpClient.connectTimeout(5L, TimeUnit.MINUTES).readTimeout(5L, TimeUnit.MINUTES).build()).build()

    /**
     * Sets the builder back to 10 s before building, so this client does not keep the 5 min values
     * that longTimeoutRetrofit left on httpClient.
     */
    private val timeoutRetrofit: Retrofit = retrofitBuilder.baseUrl(baseUrl)
        .client(httpClient.connectTimeout(10L, TimeUnit.SECONDS).readTimeout(10L, TimeUnit.SECONDS).build()).build()

    private fun OkHttpClient.Builder.configureClient(): OkHttpClient.Builder {
        if ("prd" != "prd") {
            disableHostnameVerify()
            if (Build.VERSION.SDK_INT < 24) {
                disableSslTrustCheck()
            }
        }
        return this
    }

    // Instantiates the matching "Demo" implementation of the service, or returns null if there is none
    fun <S> createDemoService(serviceClass: Class<S>): S? {
        return try {
            // The service's simple name gets a Demo prefix in the model.service package, so
            // KnowledgeQuizApi resolves to DemoKnowledgeQuizApi. A missing class, a missing public
            // no-argument constructor or a constructor that throws all end in the catch.
            Class.forName("com.lanbelor.acropolis.mobile.model.service.Demo${serviceClass.simpleName}")
                .getConstructor().newInstance() as S
        } catch (exception: Exception) {
            null
        }
    }

    /**
     * Java callers get overloads taking one, two or three arguments, and any flag left out
     * defaults to false.
     */
    @JvmOverloads
    fun <S> createService(serviceClass: Class<S>, longTimeout: Boolean = false, timeout: Boolean = false): S {
        if ("prd" == "demo") {
            createDemoService(serviceClass)?.let { return it }
        }
        // longTimeout is checked first, so createService(api, true, true) uses
        // longTimeoutRetrofit. With both flags false, the plain retrofit is used.
        return when {
            longTimeout -> longTimeoutRetrofit
            timeout -> timeoutRetrofit
            else -> retrofit
        }
            .create(serviceClass)
    }
}
