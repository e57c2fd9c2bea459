/*
 * Runs a Netty TCP server for the V2 service, with TLS when a certificate configuration is
 * present. afterInitCS reads the bind address, port, thread counts, shutdown timings, input buffer
 * limit and optional TLS settings from code-system attributes. serviceStart then binds with those
 * fields, so afterInitCS must run first. Each accepted connection gets an optional SslHandler
 * followed by a V2NettyBaseHandler that holds this server, through which it can read
 * maxInputBufferSize and update the open-channel counter. Bootstrap options come from the
 * NettyOptions and NettyChildOptions items, and serviceStop shuts the event loop groups down and
 * closes the listening channel.
 */
package com.lanbelor.susi.hl7.v2.srv;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.sfsbuffer.SBaseUtil;
import com.lanbelor.susi.hl7.v2.srv.service.V2Service;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLHost;
import com.lanbelor.translog.log.obj.STLType;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.ssl.ClientAuth;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.SslHandler;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLEngine;

/**
 * serviceStart and serviceStop are the lifecycle hooks this class supplies; the transient fields
 * hold runtime Netty objects, which default Java serialization skips.
 */
public class V2Server extends V2Service
{
	private static final long serialVersionUID = 1L;

	/**
	 * Changed only through the synchronized increase and decrease methods, which connection
	 * handlers given this server can call.
	 */
	private int actualOpenChannels = 0;

  private InetSocketAddress serverInet;

  private transient ServerBootstrap sBoot;
  private transient ChannelFuture serverChannelFuture;
  private transient EventLoopGroup bossGroup;
  private transient EventLoopGroup workerGroup;

  // config
  private String bindAddress;
  private int port;
  private int bossGroupThreads;
  private int workerGroupThreads;

  private int shutdownQuietPeriod;
  private int shutdownTimeout;

  /**
   * Stays -1 until afterInitCS converts the configured size, default "20.mb", into a byte count.
   */
  private long maxInputBufferSize = -1;

  private SSLConfig sslConfig = null;

  @Override
  public void afterInitCS() throws CodeSystemException
  {
    // Writes the type attribute back, defaulting to the Backend type name when none is configured.
    setAttribute("type", getAttrVal("type", STLType.Backend.name()));

    maxInputBufferSize = SBaseUtil.fromSizeUnit2Bytes( getAttrVal("maxInputBufferSize", "20.mb") );
    
    try {
    	 // The TLS configuration is resolved only when an sslConfig resource exists; otherwise
    	 // sslConfig stays null and the server speaks plain TCP.
    	 if (filter().resourceExists( "sslConfig"))
         {
           sslConfig = filter().resolveSSLConfig( "sslConfig");
         }
	} catch (Exception e) {
		// Any resolution failure is wrapped, so initialization stops with a CodeSystemException.
		throw new CodeSystemException("unable to resolve sslConfig", e);
	}
    
   

    // The parent initialization runs after the TLS and buffer settings are read but before the
    // server's own bind attributes.
    super.afterInitCS();

    bindAddress = getAttrVal("bindAddress", null);
    // A blank bindAddress is treated like a missing one, which later makes the server bind to all
    // interfaces.
    if (bindAddress != null && bindAddress.trim().length() == 0)
    {
      bindAddress = null;
    }

    // The port has no default and must be configured.
    port = getAttrValIntNotNull("port");

    // A missing, zero or negative count falls back to twice the processor count, e.g. 4 processors
    // give 8 threads.
    bossGroupThreads = getAttrValInt("bossGroupThreads", Runtime.getRuntime().availableProcessors() * 2);
    if (bossGroupThreads <= 0)
    {
      bossGroupThreads = Runtime.getRuntime().availableProcessors() * 2;
    }

    workerGroupThreads = getAttrValInt("workerGroupThreads", Runtime.getRuntime().availableProcessors() * 2);
    if (workerGroupThreads <= 0)
    {
      workerGroupThreads = Runtime.getRuntime().availableProcessors() * 2;
    }

    try
    {
      // A duration string is converted to milliseconds, so the default "100.millis" becomes 100;
      // parse errors become CodeSystemException.
      this.shutdownQuietPeriod = (int) SUtil.toMillis(getAttrVal("shutdownQuietPeriod", "100.millis"));
    }
    catch(Exception e)
    {
      throw new CodeSystemException("unable to parse shutdownQuietPeriod", e);
    }

    try
    {
      this.shutdownTimeout = (int) SUtil.toMillis(getAttrVal("shutdownTimeout", "500.millis"));
    }
    catch(Exception e)
    {
      throw new CodeSystemException("unable to parse shutdownTimeout", e);
    }
  }
  
  /**
   * Runs only the parent initialization, so the port, threads, timings, TLS and buffer settings
   * keep their field defaults.
   */
  public void afterInitCSClient() throws CodeSystemException
  {
      super.afterInitCS();
  }



  /**
   * Returns -1 if afterInitCS has not run yet.
   */
  public long maxInputBufferSize()
  {
    return maxInputBufferSize;
  }

  /* **************************************************************************
   * LifeCycle
   */

  protected void serviceStart(STL stl) throws Throwable
  {
    bindInetToServerBootstrap( stl);
  }
  
  
  /**
   * Returns null when no TLS configuration was resolved; the channel initializer then adds no SSL
   * handler. The key and trust certificates are listed on standard output and in the log for each
   * port.
   */
  private SslContext buildSslContext(STL stl) throws Exception
  {
	  System.out.println("SSL ********************* Port:" + port +  " sslConfig:" + (sslConfig != null));
	  stl.info("SSL ********************* Port:" + port +  " sslConfig:" + (sslConfig != null));
	   if (sslConfig == null)
       {
        return null;
       }
	   
	   KeyStore keystore = sslConfig.keyStore().keyStore();
       String password = sslConfig.keyStore().keyStorePwd();
       String protocols = sslConfig.tlsVersion();
       List<String> ciphers = sslConfig.cipherSuites();
       
       List<X509Certificate> chain = sslConfig.keyStore().keystoreAliasCertificateChain();
       System.out.println("Key ********************* Port:" + port +  " key-cert-size:" + chain.size() + " prot:" + protocols);
       chain.forEach(e -> System.out.println("key cn [" + e.getSubjectDN() +  "], SN ["+ e.getSerialNumber() + "]"));
       stl.info("Key ********************* Port:" + port +  " key-cert-size:" + chain.size() + " prot:" + protocols);
       chain.forEach(e -> stl.info("key cn [" + e.getSubjectDN() +  "], SN ["+ e.getSerialNumber() + "]"));
       
       // The key manager is built from the configured keystore with the JVM's default algorithm; a
       // null password is passed through as null.
       KeyManagerFactory kmfactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
       kmfactory.init(keystore, password != null ? password.toCharArray() : null);
       
       // tlsVersion is passed as a single protocol name; no cipherSuites (an empty list) keeps the JVM's.
       SslContextBuilder builder = SslContextBuilder.forServer(kmfactory).protocols(protocols).ciphers(ciphers.isEmpty() ? null : ciphers);
       
       if (sslConfig.trustStore() != null && sslConfig.trustStore().trustedCertificates() != null )
       {
    	   List<X509Certificate> list = sslConfig.trustStore().trustedCertificates();
    	   System.out.println("Trust ********************* Port:" + port +  " trust-cert-size:" + sslConfig.trustStore().trustedCertificates().size());
    	   list.forEach(e -> System.out.println("trusted cn [" + e.getSubjectDN() +  "], SN ["+ e.getSerialNumber() + "]"));
 	       stl.info("Trust ********************* Port:" + port +  " trust-cert-size:" + sslConfig.trustStore().trustedCertificates().size());
 	       list.forEach(e -> stl.info("trusted cn [" + e.getSubjectDN() +  "], SN ["+ e.getSerialNumber() + "]"));
 	       
 	       // The array is sized to the list so toArray fills it instead of allocating a new one.
 	       X509Certificate[] certArray = new X509Certificate[ list.size() ];
 	       
    	   list.toArray(certArray);
    	   // The configured certificates become the trust anchors only when a trust store with
    	   // certificates exists, and a client must then present a certificate they verify;
    	   // otherwise the builder's default trust is kept and no client certificate is asked for.
    	   builder.trustManager(certArray).clientAuth(ClientAuth.REQUIRE);
       }
       
       
       return builder.build();
  }
  
  protected void bindInetToServerBootstrap(STL stl) throws Exception
  {
      stl.debug("START spirit netty server '" + buildCfgHierarchyInfo() + "'");
      // Holds the start time so the bind duration can be logged at the end.
      long stop = System.currentTimeMillis();

      if (bindAddress == null)
      {
        stl.debug("bind - server '" + buildCfgHierarchyInfo() + "' to all devices of host :" + STLHost.localHostName() + "/" + STLHost.localHostAddress() + ", bindAddress :" + bindAddress + ", port :" + port);

        serverInet = new InetSocketAddress(port);
      }
      else
      {
        stl.debug("bind - bind server '" + buildCfgHierarchyInfo() + "' to specific inet - host :" + STLHost.localHostName() + "/" + STLHost.localHostAddress() + ", bindAddress :" + bindAddress + ", port :" + port);

        // The address bytes come from resolving bindAddress, while the local host name is attached
        // as the InetAddress's host name.
        serverInet = new InetSocketAddress(InetAddress.getByAddress(STLHost.localHostName(), InetAddress.getByName(bindAddress).getAddress()), port);
      }



      sBoot = new ServerBootstrap();

      stl.debug("bind - bossGroupThreads '" + bossGroupThreads + "'");
      // The boss group accepts connections and the worker group runs I/O for the accepted
      // channels.
      bossGroup = new NioEventLoopGroup(bossGroupThreads);
      stl.debug("bind - workerGroupThreads '" + workerGroupThreads + "'");
      workerGroup = new NioEventLoopGroup(workerGroupThreads);
      
      // The TLS context is built once and shared by all connections.
      final SslContext sslBuilder = buildSslContext(stl);

      sBoot = sBoot.group(bossGroup, workerGroup)
          .channel(NioServerSocketChannel.class)
          .childHandler
          (
            new ChannelInitializer<Channel>()
            {
              public void initChannel(Channel ch) throws Exception
              {
            	  System.out.println( "******initChannel !!  ssl:[" + (sslBuilder != null) + "]");
            	  if (sslBuilder != null)
            	  {
            		  // Each connection needs its own SSLEngine because the engine holds that
            		  // connection's handshake and session state.
            		  SSLEngine engine = sslBuilder.newEngine(ch.alloc());
            		  ch.pipeline().addLast("ssl", new SslHandler(engine));
            	  }
            	 
            	  // Added after the "ssl" handler, so inbound data is decrypted before
            	  // V2NettyBaseHandler sees it.
            	  ch.pipeline().addLast(new ChannelHandler[] { new V2NettyBaseHandler( V2Server.this) });

              }
            }
          );

      // Options must be set on the bootstrap before bind, since bind creates the channels they
      // apply to.
      setNettyOptions(sBoot, stl);

      // bind service
      if (bindAddress != null)
      {
        // sync blocks until the bind completes and rethrows a bind failure, such as a port already
        // in use, to the caller.
        serverChannelFuture = sBoot.bind(serverInet).sync();
      }
      else
      {
        serverChannelFuture = sBoot.bind(port).sync();
      }

      stl.info("******************************************************************************************************");
      stl.info("'" + buildCfgHierarchyInfo() + "' bound to '" + serverInet + "', done in :" + (System.currentTimeMillis() - stop) + ".ms");
      stl.info("******************************************************************************************************");
  }

  
  /**
   * Builds a pipeline holding only a TLS handler from the given context, so the context must not
   * be null.
   */
  private static class ServerInitializer extends ChannelInitializer<SocketChannel> {

	    private final SslContext sslContext;
	    
	    public ServerInitializer(SslContext sslContext) {
	        this.sslContext = sslContext;
	    }

	    @Override
	    protected void initChannel(SocketChannel channel)  {
	        ChannelPipeline pipeline = channel.pipeline();
	        pipeline.addLast(new ChannelHandler[] { sslContext.newHandler(channel.alloc()) });
	    }
  }
  
  
  private void setNettyOptions(ServerBootstrap sBoot, STL stl) throws Exception
  {
    // Each attribute of the NettyOptions item becomes a ServerBootstrap option for the listening
    // channel.
    CodeItem nettyOptions = getCI("NettyOptions");
    
    if( nettyOptions != null && nettyOptions.getAttributes() != null)
    {
    	final Iterator<String> keys = nettyOptions.getAttributes().keySet().iterator();
        
    	while( keys.hasNext())
        {
          final String key = keys.next();
          
          // Attributes that COB recognizes as core attributes are skipped so they are not passed
          // to Netty as options.
          if( COB.COBCoreAttribute( key) != null)
          {
            continue;
          }

          Object val = getConfigObject(nettyOptions, nettyOptions.getAttrVal(key));

          if( stl.shouldLog().debug())
          {
        	  stl.debug("options - '" + key + ":" + val + "' to ServerBootstrap");
          }

          // ChannelOption.valueOf looks up or creates the option by name, so the value type must
          // match it, e.g. SO_BACKLOG with "int.128" gives Integer 128.
          sBoot.option(ChannelOption.valueOf(key), val);
        }
    }
    
    nettyOptions = getCI("NettyChildOptions");
    
    if(nettyOptions != null &&  nettyOptions.getAttributes() != null)
    {
    	final Iterator<String> keys = nettyOptions.getAttributes().keySet().iterator();
    	
        while( keys.hasNext())
        {
          final String key = keys.next();

          if (COB.COBCoreAttribute(key) != null)
          {
            continue;
          }
          
          Object val = getConfigObject(nettyOptions, nettyOptions.getAttrVal(key));
          
          if (stl.shouldLog().debug())
          {
            stl.debug("childOptions - '" + key + ":" + val + "' to ServerBootstrap");
          }
          
          // Child options apply to each accepted connection rather than to the listening channel.
          sBoot.childOption(ChannelOption.valueOf(key), val);
        }
    }
  }

  // values prefixed with "int." or "bool." are converted, anything else stays a string
  private Object getConfigObject(CodeItem cob, String val)
  {
    // "int.1024" yields Integer 1024, and a non-numeric suffix throws NumberFormatException;
    // "bool.true" yields TRUE, and any suffix other than "true", ignoring case, yields FALSE.
    if( val.startsWith("int."))
    {
      return Integer.valueOf(val.substring(4));
    }
    else if( val.startsWith("bool."))
    {
      return Boolean.valueOf(val.substring(5));
    }
    
    return val;
  }

  protected void serviceStop(STL stl) throws Throwable
  {
    stl.debug("start to STOP spirit netty server '" + buildCfgHierarchyInfo() + "'");
    if (workerGroup != null)
    {
      stl.trace("initiate shutdownGracefully for workerGroup");
      // shutdownGracefully returns at once; the group stops after the quiet period with no new
      // tasks, or at the timeout at the latest.
      workerGroup.shutdownGracefully(this.shutdownQuietPeriod, this.shutdownTimeout, TimeUnit.MILLISECONDS);
      stl.debug("shutdownGracefully done for workerGroup");
    }

    if (bossGroup != null)
    {
      stl.trace("initiate shutdownGracefully for bossGroup");
      bossGroup.shutdownGracefully(this.shutdownQuietPeriod, this.shutdownTimeout, TimeUnit.MILLISECONDS);
      stl.debug("shutdownGracefully done for bossGroup");
    }

    if (serverChannelFuture != null)
    {
      stl.trace("starting close serverChannel");
      // Closes the listening channel so no further connections are accepted.
      serverChannelFuture.channel().close();
      stl.debug("serverChannel closed");
    }

    if (sBoot != null)
    {
      if (sBoot.group() != null)
      {
        // The bootstrap's group is the boss group passed in at bind time, so this repeats its
        // shutdown with Netty's default timings.
        sBoot.group().shutdownGracefully();
      }
    }
    stl.info("STOPPED spirit netty server '" + buildCfgHierarchyInfo() + "'");
  }


  /* **************************************************************************
   * to remember actual open channels
   */

  public synchronized void increaseActualOpenChannels()
  {
    // Synchronized because several worker threads may open or close channels at the same time, and
    // unsynchronized increments could lose counts.
    actualOpenChannels++;
  }

  public synchronized void decreaseActualOpenChannels()
  {
    actualOpenChannels--;
  }

  public int actualOpenChannels()
  {
    // Reports increments minus decrements so far, i.e. the channels currently counted as open.
    return actualOpenChannels;
  }

}
