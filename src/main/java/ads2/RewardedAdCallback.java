package ads2;

import ads.LoadCallback;

public abstract class RewardedAdCallback extends LoadCallback{
}
