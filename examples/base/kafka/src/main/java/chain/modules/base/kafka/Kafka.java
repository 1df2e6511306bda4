package chain.modules.base.kafka;

/** example class of the kafka component */
public class Kafka {
}
