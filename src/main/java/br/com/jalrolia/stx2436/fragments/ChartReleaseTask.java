package br.com.jalrolia.stx2436.fragments;

class ChartReleaseTask implements Runnable
{
    final GenerateSweepFragment owner;

    ChartReleaseTask(GenerateSweepFragment generateSweepFragment){
        owner = generateSweepFragment;
    }

    // Sends the gain set on the chart after the release delay.
    @Override
    public void run()
    {
        owner.sendGain();
    }
}
