/*
 * Per-body damping strategies, each applied to a jbox2d body using the damping values configured
 * on the body object. While exit forces are active, or the body moves fast enough, the configured
 * values are restored.
 */
package de.zendemex.mtsdk.plugin.physics;

public enum DampingMode
{
    DEFAULT
    {
        @Override
        public void apply(org.jbox2d.dynamics.Body body, Body bodyAO, boolean exitForcesActiveForBody)
        {
        }
    }, HIGH_SPEED_LINEAR
    {
        @Override
        public void apply(org.jbox2d.dynamics.Body body, Body bodyAO, boolean exitForcesActiveForBody)
        {
            // A squared speed below 0.5, which is a speed under about 0.71, turns damping off
            // completely.
            if(!exitForcesActiveForBody && body.getLinearVelocity().lengthSquared() < 0.5f)
                body.setLinearDamping(0);
            else
                body.setLinearDamping(bodyAO.getLinearDamping());
             
        }
    }, GROUND_FRICTION
    {
        @Override
        public void apply(org.jbox2d.dynamics.Body body, Body bodyAO, boolean exitForcesActiveForBody)
        {
            float v = body.getLinearVelocity().lengthSquared();
            // Slow bodies get damping of 10 + 2/v, capped at 1000. For example, v = 0.5 gives 14,
            // while v = 0.001 would give 2010 and is capped. The check that v is not zero avoids
            // the division, so a resting body keeps its configured damping.
            if(!exitForcesActiveForBody && v < 3.0f && v != 0.0f)
                body.setLinearDamping(Math.min(1000.0f, 10.0f + 2.0f/v));
            else
                body.setLinearDamping(bodyAO.getLinearDamping());

            float w = Math.abs(body.getAngularVelocity());
            if(!exitForcesActiveForBody && w < 1.0f && w != 0.0f)
                body.setAngularDamping(Math.min(1000.0f, 10.0f + 2.0f/w));
            else
                body.setAngularDamping(bodyAO.getAngularDamping());
        }
    };
    
    public abstract void apply(org.jbox2d.dynamics.Body body, Body bodyAO, boolean exitForcesActiveForBody);
}
