using NUnit.Framework;

[TestFixture]
public class SampleTests
{
    [Test]
    public void Passes() { Assert.AreEqual(2, 1 + 1); }

    [Test]
    public void Fails() { Assert.AreEqual(3, 1 + 1); }

    [Test, Ignore("not ready")]
    public void Ignored() { }
}
