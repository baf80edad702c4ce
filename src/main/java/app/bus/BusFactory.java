/*
 * Declares the method-less BusFactory type and nests BusConfigBuilder, a fluent holder of four
 * collaborating factories. Because the builder itself implements BusFactory, it can be registered
 * with BusConfig.addFeature and read back by its class. createDefault fills all four slots, while
 * a bare constructor leaves each getter returning null until its setter runs.
 */
package app.bus;

import app.bus.dispatch.Dispatch;
import app.bus.factory.Descriptor;
import app.bus.factory.HandlerFactory;
import app.bus.factory.LanCacheEntry;

public interface BusFactory {

      class BusConfigBuilder implements BusFactory {
          private Dispatch.Factory dispatchFactory;
          private net.engio.mbassy.listener.a_2 listenerFactory;
          private Descriptor invocationFactory;
          private HandlerFactory handlerFactory;

          /**
           * Chains the four setters on a new instance, giving each slot a fresh default object;
           * every call returns a separate builder, so changing one does not affect another.
           */
          public static final BusConfigBuilder createDefault() {
              return new BusConfigBuilder().setListenerFactory(new net.engio.mbassy.listener.a_2())
                      .setDispatchFactory(new Dispatch.Factory()).setInvocationFactory(new Descriptor()).setHandlerFactory(new LanCacheEntry());
          }

          public net.engio.mbassy.listener.a_2 getListenerFactory() {
              return this.listenerFactory;
          }

          public Dispatch.Factory getDispatchFactory() {
              return this.dispatchFactory;
          }

          public Descriptor getInvocationFactory() {
              return this.invocationFactory;
          }

          public HandlerFactory getHandlerFactory() {
              return this.handlerFactory;
          }

          /**
           * Each setter replaces its slot and returns this so calls can be chained; a null
           * argument is stored as given.
           */
          public BusConfigBuilder setListenerFactory(net.engio.mbassy.listener.a_2 listenerFactory) {
              this.listenerFactory = listenerFactory;
              return this;
          }

          public BusConfigBuilder setDispatchFactory(Dispatch.Factory dispatchFactory) {
              this.dispatchFactory = dispatchFactory;
              return this;
          }

          public BusConfigBuilder setInvocationFactory(Descriptor invocationFactory) {
              this.invocationFactory = invocationFactory;
              return this;
          }

          public BusConfigBuilder setHandlerFactory(HandlerFactory handlerFactory) {
              this.handlerFactory = handlerFactory;
              return this;
          }
      }
}
