package lorvario.xstream.impl;

/**
 * Resolves the relationship of a node with its parent when the parser could not.
 */
public interface INodeRelationshipResolver {

    void resolve(NodeInfo nodeInfo);
}
