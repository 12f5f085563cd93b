/*
 * Builds JSON HTTP requests from a URL, a method name and an optional query map, body string or
 * StringEntity. It hands each request to the network manager from NetworkFactory and returns that
 * manager's response, or null when the URL or method is null or anything throws. It also reads
 * .properties files from the app assets into a Properties object. One eagerly created instance is
 * shared through getInstance, and it keeps no per-call state, so the methods can be called in any
 * order.
 */
package com.selvimex.servicemanager;

import android.app.Activity;

import com.selvimex.networkmanager.MZNetworkRequest;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.networkmanager.NetworkFactory;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.apache.http.entity.StringEntity;

public class ServiceManager
{
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static ServiceManager ourInstance = new ServiceManager();

    public static ServiceManager getInstance()
    {
        return ourInstance;
    }

    /**
     * The private constructor keeps ourInstance as the only instance.
     */
    private ServiceManager()
    {
    }

    /**
     * Passes makeRequestInSameThread straight to processRequest, and the network manager decides
     * what it means. For POST only the body string is attached, and the query map is ignored.
     */
    public MZNetworkResponse getNetworkResponse(String url, String httpRequestType,
            Map<String, String> requestQueryParameters, String requestBodyJSONString,
            boolean makeRequestInSameThread)
    {
        MZNetworkResponse mzNetworkResponse;
        MZNetworkRequest mzNetworkRequest;
        // A null URL or method returns null before any request is built, so callers must treat
        // null as failure.
        if ((url == null) || (httpRequestType == null))
        {
            return null;
        }

        try
        {
            mzNetworkRequest = new MZNetworkRequest();

            //set the common parameters
            setCommonParameters(mzNetworkRequest);

            mzNetworkRequest.setServiceURL(url);

            // Method names match ignoring case, so "get" takes this branch. A method other than
            // GET, POST or DELETE, for example "PUT", gets neither map nor body but is still sent
            // under the name given.
            if (httpRequestType.equalsIgnoreCase("GET"))
            {
                if (requestQueryParameters != null)
                {
                    mzNetworkRequest.setQueryParameters(requestQueryParameters);
                }

            }
            else
            {
                if (httpRequestType.equalsIgnoreCase("POST"))
                {
                    if (requestBodyJSONString != null)
                    {
                        mzNetworkRequest.setContent(requestBodyJSONString);
                    }
                }
                else
                {
                    if (httpRequestType.equalsIgnoreCase("DELETE"))
                    {
                        if (requestQueryParameters != null)
                        {
                            mzNetworkRequest.setQueryParameters(requestQueryParameters);
                        }
                    }
                }
            }

            // Stores the method name exactly as passed, in its original casing.
            mzNetworkRequest.setRequestType(httpRequestType);

            mzNetworkResponse = NetworkFactory.getNetworkManager().processRequest(mzNetworkRequest,
                    makeRequestInSameThread);
        }
        catch (Exception exception)
        {
            // Every exception, including one from processRequest, ends here as a printed stack
            // trace and a null result. A null return therefore cannot tell a bad argument from a
            // network failure.
            mzNetworkResponse = null;
            exception.printStackTrace();
        }
        return mzNetworkResponse;

    }



    /**
     * Differs from the first overload in two ways: POST also attaches the query map, and
     * processRequest is called without a thread flag.
     */
    public MZNetworkResponse getNetworkResponse(String url, String httpRequestType,
                                                Map<String, String> requestQueryParameters, String requestBodyJSONString)
    {
        MZNetworkResponse mzNetworkResponse;
        MZNetworkRequest mzNetworkRequest;
        if ((url == null) || (httpRequestType == null))
        {
            return null;
        }

        try
        {
            mzNetworkRequest = new MZNetworkRequest();

            //set the common parameters
            setCommonParameters(mzNetworkRequest);

            mzNetworkRequest.setServiceURL(url);

            if (httpRequestType.equalsIgnoreCase("GET"))
            {
                if (requestQueryParameters != null)
                {
                    mzNetworkRequest.setQueryParameters(requestQueryParameters);
                }

            }
            else
            {
                if (httpRequestType.equalsIgnoreCase("POST"))
                {
                    if (requestBodyJSONString != null)
                    {
                        mzNetworkRequest.setContent(requestBodyJSONString);
                    }

                    // An empty map is skipped for POST, while GET and DELETE pass on any non-null
                    // map, even an empty one.
                    if ((requestQueryParameters != null) && (requestQueryParameters.size() > 0))
                    {
                        mzNetworkRequest.setQueryParameters(requestQueryParameters);
                    }
                }
                else
                {
                    if (httpRequestType.equalsIgnoreCase("DELETE"))
                    {
                        if (requestQueryParameters != null)
                        {
                            mzNetworkRequest.setQueryParameters(requestQueryParameters);
                        }
                    }
                }
            }

            mzNetworkRequest.setRequestType(httpRequestType);

            mzNetworkResponse = NetworkFactory.getNetworkManager().processRequest(mzNetworkRequest);
        }
        catch (Exception exception)
        {
            mzNetworkResponse = null;
            exception.printStackTrace();
        }
        return mzNetworkResponse;

    }


    /**
     * For POST this overload sends contentStringEntity instead of a string body, and
     * requestBodyJSONString is never read.
     */
    public MZNetworkResponse getNetworkResponse(String url, String httpRequestType,
            Map<String, String> requestQueryParameters, String requestBodyJSONString,
            StringEntity contentStringEntity)
    {
        MZNetworkResponse mzNetworkResponse;
        MZNetworkRequest mzNetworkRequest;
        if ((url == null) || (httpRequestType == null))
        {
            return null;
        }

        try
        {
            mzNetworkRequest = new MZNetworkRequest();

            //set the common parameters
            setCommonParameters(mzNetworkRequest);

            mzNetworkRequest.setServiceURL(url);

            if (httpRequestType.equalsIgnoreCase("GET"))
            {
                if (requestQueryParameters != null)
                {
                    mzNetworkRequest.setQueryParameters(requestQueryParameters);
                }

            }
            else if (httpRequestType.equalsIgnoreCase("POST"))
            {
                // A null entity still sends the POST, just with no content set.
                if (contentStringEntity != null)
                {
                    mzNetworkRequest.setContentStringEntity(contentStringEntity);
                }
            }
            else if (httpRequestType.equalsIgnoreCase("DELETE"))
            {
                if (requestQueryParameters != null)
                {
                    mzNetworkRequest.setQueryParameters(requestQueryParameters);
                }
            }
                                     
            mzNetworkRequest.setRequestType(httpRequestType);

            mzNetworkResponse = NetworkFactory.getNetworkManager().processRequest(mzNetworkRequest);
        }
        catch (Exception exception)
        {
            mzNetworkResponse = null;
            exception.printStackTrace();
        }
        return mzNetworkResponse;

    }

    /**
     * Called by all three overloads, so every request, including GET and entity-based POST, is
     * marked application/json.
     */
    private void setCommonParameters(MZNetworkRequest mzNetworkRequest)
    {
        mzNetworkRequest.setContentType("application/json");
    }

    /**
     * The stream is not closed here. If load throws, for example on the null stream that
     * loadPropertiesFile returns on failure, the result is null instead of an empty Properties.
     */
    public Properties getServiceProperties(InputStream inputStream)
    {
        Properties properties = new Properties();

        try
        {
            properties.load(inputStream);
        }
        catch (Exception e)
        {
            properties = null;
        }

        return properties;
    }

    /**
     * Appends ".properties", so "service" opens service.properties from the assets. Any failure to
     * open returns null, and the caller owns and must close a returned stream.
     */
    public InputStream loadPropertiesFile(Activity activity, String filenameWithoutExtension)
    {
        try
        {
            return activity.getAssets().open(filenameWithoutExtension + ".properties");
        }
        catch (Exception e)
        {
        }

        return null;
    }

}
